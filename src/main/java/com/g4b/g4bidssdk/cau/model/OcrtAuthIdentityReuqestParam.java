/*
 * Collects the inputs of an ID-card identity check and turns them into a JSON body with no
 * headers. The inputs are the front and back card images as Base64 text, plus name, ID number,
 * source and terminal credentials. The class neither encodes nor checks the image strings, and
 * values pass through untouched.
 */
package com.g4b.g4bidssdk.cau.model;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrtAuthIdentityReuqestParam extends BaseRequestParam {

    public String terminalId;
    public String terminalKey;
    public String source;
    public String fullName;
    public String identityNum;
    public String identFrontPicBase64;
    public String identBackPicBase64;

    public String getFullName() {
        return fullName;
    }

    public String getIdentBackPicBase64() {
        return identBackPicBase64;
    }

    public String getIdentFrontPicBase64() {
        return identFrontPicBase64;
    }

    public String getIdentityNum() {
        return identityNum;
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

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentBackPicBase64(String identBackPicBase64) {
        this.identBackPicBase64 = identBackPicBase64;
    }

    public void setIdentFrontPicBase64(String identFrontPicBase64) {
        this.identFrontPicBase64 = identFrontPicBase64;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("terminalId", getTerminalId());
            jsonObject.put("terminalKey", getTerminalKey());
            jsonObject.put("source", getSource());
            jsonObject.put("fullName", getFullName());
            jsonObject.put("identityNum", getIdentityNum());
            jsonObject.put("identFrontPicBase64", getIdentFrontPicBase64());
            jsonObject.put("identBackPicBase64", getIdentBackPicBase64());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
