/*
 * Gathers the inputs of a face identity check, a captured portrait plus name and ID number, and
 * turns them into an Authorization header and a JSON body. Setters and public fields only store
 * values. The bearer token for the header is read from OpenamStorage at the moment toHeads runs.
 * Neither toHeads nor toJsonQuery alters the stored fields.
 */
package com.g4b.g4bidssdk.cau.model;

import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityRequestParam extends BaseRequestParam {


    public String certMode;//证书类型，0代表系统证书，1代表应用证书
    public String identityNum;//身份证号码
    public String portraitBase64;//人脸的base64编码
    public String fullName;//姓名
    public String source;//接口标识，登录时传1
    public String accessToken;
    public String uniUserUuid;
    /**
     * Forwarded unchanged as the "delta" body key; this class gives it no format of its own.
     */
    public String delta;
    public String terminalId;
    public String terminalKey;
    public String gaAccessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getCertMode() {
        return certMode;
    }

    public String getDelta() {
        return delta;
    }

    public String getFullName() {
        return fullName;
    }

    public String getGaAccessToken() {
        return gaAccessToken;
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

    public String getUniUserUuid() {
        return uniUserUuid;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCertMode(String certMode) {
        this.certMode = certMode;
    }

    public void setDelta(String delta) {
        this.delta = delta;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setGaAccessToken(String gaAccessToken) {
        this.gaAccessToken = gaAccessToken;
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
            jsonObject.put("source", getSource());
            jsonObject.put("delta", getDelta());
            jsonObject.put("terminalId", getTerminalId());
            jsonObject.put("terminalKey", getTerminalKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
