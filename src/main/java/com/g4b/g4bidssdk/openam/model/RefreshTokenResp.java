/*
 * Parses the JSON body of a token refresh response into access and refresh tokens, scope, token
 * type and expiry. fromJson returns a new instance, or an ErrorResp when the body is not JSON or
 * any of the five keys is missing. Callers must check which type came back before casting.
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

public class RefreshTokenResp implements BaseResp {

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
        // A parse failure leaves json null and is caught by the check below. That description
        // leaves out the exception message, but the missing-key description includes it.
        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象";
            return errorResp;
        }
        try {
            // All five keys are required, and getString throws on the first one missing. Android's
            // JSONObject converts numbers to text, so expires_in of 3600 becomes "3600".
            String accessToken = json.getString("access_token");
            String refreshToken = json.getString("refresh_token");
            String scope = json.getString("scope");
            String tokenType = json.getString("token_type");
            String expires = json.getString("expires_in");

            // The result is a new object, so the instance fromJson was called on is left
            // unchanged.
            RefreshTokenResp resp = new RefreshTokenResp();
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
