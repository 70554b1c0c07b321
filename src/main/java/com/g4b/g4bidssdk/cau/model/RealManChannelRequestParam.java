/*
 * Sends the terminal id, terminal key and source group as a three-key JSON body with no headers.
 * Nothing here reads shared storage, so the body depends only on the values passed to the setters.
 */
package com.g4b.g4bidssdk.cau.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManChannelRequestParam extends BaseRequestParam {
    private static final String TAG = "RealManChannelRequestParam";

    /**
     * These fields are package-private, so other classes in this package can assign them directly
     * as well as through the setters.
     */
    String terminalId;
    String terminalKey;
    String sourceGroup;

    public String getSourceGroup() {
        return sourceGroup;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalKey() {
        return terminalKey;
    }

    public void setSourceGroup(String sourceGroup) {
        this.sourceGroup = sourceGroup;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTerminalKey(String terminalKey) {
        this.terminalKey = terminalKey;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // A new empty map is returned on each call, so this request goes out without an
        // Authorization header.
        HashMap<String, String> map = new HashMap<>();
        return map;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject result = new JSONObject();
        try {
            result.put("terminalId", getTerminalId());
            result.put("terminalKey", getTerminalKey());
            result.put("sourceGroup", getSourceGroup());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
