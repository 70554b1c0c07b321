/*
 * Parses a token endpoint reply into access and refresh tokens, scope, token type and lifetime.
 * fromJson leaves the receiver untouched and returns a new AccessTokenResp on success or an
 * ErrorResp on malformed or incomplete JSON, so the caller tells the outcomes apart by type.
 */
package com.g4b.g4bidssdk.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenResp implements BaseResp{
    String accessToken;
    String refreshToken;
    String scope;
    String tokenType;
    /**
     * Holds the expires_in value as text; no numeric conversion is done here.
     */
    String expires;

    @Override
    public BaseResp fromJson(String json) {

        // These locals shadow the fields of the same names; their values go only into the new
        // object built below.
        JSONObject jsonObject                = null;
        String access_token                  = null;
        String refresh_token                  = null;
        String scope                  = null;
        String token_type                  = null;
        String expires                  = null;

        try {
            jsonObject = new JSONObject(json);
        }catch (JSONException e){
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json格式解析失败，无法转为对象:"+e.getMessage());
            return errorResp;
        }
        try{
            // All five keys are required; if any is missing, getString throws and the whole reply
            // becomes an ErrorResp, so no partial token is returned. getString also coerces a
            // numeric expires_in such as 3600 to the text "3600".
            access_token      = jsonObject.getString("access_token");
            refresh_token      = jsonObject.getString("refresh_token");
            scope      = jsonObject.getString("scope");
            token_type      = jsonObject.getString("token_type");
            expires      = jsonObject.getString("expires_in");

            AccessTokenResp resp = new AccessTokenResp();
            resp.setAccessToken(access_token);
            resp.setRefreshToken(refresh_token);
            resp.setScope(scope);
            resp.setTokenType(token_type);
            resp.setExpires(expires);
            return resp;
        }catch (JSONException e){
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json数据内容缺失:"+e.getMessage());
            return errorResp;
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpires() {
        return expires;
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

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpires(String expires) {
        this.expires = expires;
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
}
