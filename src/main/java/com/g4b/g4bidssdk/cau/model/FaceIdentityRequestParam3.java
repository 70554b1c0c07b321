/*
 * Builds a face identity request for a caller holding a stored access token. It sends a bearer
 * header read from OpenamStorage plus a JSON body that names the user by uniUserUuid instead of
 * terminal credentials. The fields are plain storage, and nothing is validated.
 */
package com.g4b.g4bidssdk.cau.model;

import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityRequestParam3 extends BaseRequestParam {

    public String accessToken;
    public String identityNum;
    public String portraitBase64;
    public String fullName;//姓名
    public String source;//接口标识，登录时传1
    public String uniUserUuid;
    public String delta;//静默检测用的增量数组string[]

    public String getAccessToken() {
        return accessToken;
    }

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

    public String getUniUserUuid() {
        return uniUserUuid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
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

    public void setUniUserUuid(String uniUserUuid) {
        this.uniUserUuid = uniUserUuid;
    }
    @Override
    public HashMap<String, String> toHeads() {
        String accessToken = OpenamStorage.readAccssToken();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + accessToken);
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
            jsonObject.put("uniUserUuid", getUniUserUuid());
            jsonObject.put("source", getSource());
            jsonObject.put("delta", getDelta());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
