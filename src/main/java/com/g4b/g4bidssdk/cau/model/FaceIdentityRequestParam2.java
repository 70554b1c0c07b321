/*
 * Builds the same seven-key face identity body as FaceIdentityRequestParam, but holds only the
 * fields it sends and adds no headers at all. Callers set the fields, then read an empty header
 * map and a JSON body built from them.
 */
package com.g4b.g4bidssdk.cau.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityRequestParam2 extends BaseRequestParam {

    public String delta;
    public String fullName;
    public String identityNum;
    public String portraitBase64;
    public String source;
    public String terminalId;
    public String terminalKey;

    public String getDelta() {
        return delta;
    }

    public String getFullName() {
        return fullName;
    }

    public String getIdentityNum() {
        return identityNum;
    }

    public String getPortraitBase64() {
        return portraitBase64;
    }

    public String getSource() {
        return source;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getTerminalKey() {
        return terminalKey;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public void setPortraitBase64(String portraitBase64) {
        this.portraitBase64 = portraitBase64;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setTerminalKey(String terminalKey) {
        this.terminalKey = terminalKey;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> headers = new HashMap<>();
        return headers;
    }
    @Override
    public JSONObject toJsonQuery() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("identityNum", getIdentityNum());
            jsonObject.put("portraitBase64", getPortraitBase64());
            jsonObject.put("fullName", getFullName());
            jsonObject.put("terminalId", getTerminalId());
            jsonObject.put("terminalKey", getTerminalKey());
            jsonObject.put("source", getSource());
            jsonObject.put("delta", getDelta());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
