/*
 * Turns the JSON body of an ID-card login response into token fields. fromJson is called on any
 * instance and returns a new object without changing the receiver. If the body cannot be parsed,
 * or if any of the five keys is missing, it returns an ErrorResp instead. Callers must check the
 * runtime type of the result.
 */
package com.g4b.g4bidssdk.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * * Response 信息
 * * "access_token",
 * "refresh_token",
 * "scope",
 * "token_type",
 * "expires_in"
 */

public class IdCardInformationLoginResp implements BaseResp {

    String accessToken;
    String refreshToken;
    String scope;
    String tokenType;
    String expires;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getScope() {
        return scope;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getExpires() {
        return expires;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    @Override
    public BaseResp fromJson(String s) {
        // Parsing happens in two stages so that a body that is not JSON and a body with a missing
        // key get different descriptions.
        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象:" + e.getMessage();
            return errorResp;
        }
        try {
            // getString throws when a key is absent, so all five keys are required and one gap
            // fails the whole response. Android's JSONObject converts non-string values to text,
            // so a numeric expires_in of 3600 is stored as "3600".
            String accessToken = json.getString("access_token");
            String refreshToken = json.getString("refresh_token");
            String scope = json.getString("scope");
            String tokenType = json.getString("token_type");
            String expires = json.getString("expires_in");

            // A new instance is filled and returned, so the object fromJson was called on keeps
            // its own fields.
            IdCardInformationLoginResp resp = new IdCardInformationLoginResp();
            resp.setAccessToken(accessToken);
            resp.setRefreshToken(refreshToken);
            resp.setScope(scope);
            resp.setTokenType(tokenType);
            resp.setExpires(expires);
            return resp;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json数据内容缺失:" + e.getMessage();
            return errorResp;
        }
    }
}
