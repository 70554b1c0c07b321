/*
 * Builds the request that fetches real-person channel parameters for the current user. The headers
 * carry a bearer token. The body pairs the stored unified user id with the caller's source group,
 * and both storage reads happen when the methods run.
 */
package com.g4b.g4bidssdk.cau.model;

import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实人对接参数获取参数集合
 */

public class RealManChannelTokenRequestParam extends BaseRequestParam {
    private static final String TAG = "RealManChannelTokenRequestParam";

    //业务组编码
    String sourceGroup;

    String terminalId;
    String terminalKey;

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
        HashMap<String, String> map = new HashMap<>();
        // A new map is created per call with the token current at that moment, so a map built
        // earlier keeps the earlier token.
        String token = OpenamStorage.readAccssToken();
        map.put("Authorization", "Bearer " + token);
        return map;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject result = new JSONObject();
        try {
            // uniUserUuid comes from OpenamStorage rather than from a setter; only sourceGroup is
            // taken from this object.
            result.put("uniUserUuid", OpenamStorage.readUnifyUserId());
            result.put("sourceGroup", getSourceGroup());
        } catch (JSONException e) {
            // On a put failure the partly filled body is still returned.
            e.printStackTrace();
        }
        return result;
    }
}
