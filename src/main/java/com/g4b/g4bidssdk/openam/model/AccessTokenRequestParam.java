/*
 * Holds the form fields of an access-token request and renders them as a URL query string. toHeads
 * returns an empty map, so every value, client secret and password included, goes through
 * toUrlQuery. Values are read only when the query is built, so setter calls made before that
 * change the next query.
 */
package com.g4b.g4bidssdk.openam.model;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AccessTokenRequestParam extends BaseRequestParam{
    /**
     * All ten fields are optional strings; a null or empty one is left out of the query entirely
     * rather than sent as an empty parameter.
     */
    String realm,grantType,clientId,authCompExpr,clientSecret,scope,username,password,mobileCode,timestamp;

    public String getAuthCompExpr() {
        return authCompExpr;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public String getPassword() {
        return password;
    }

    public String getRealm() {
        return realm;
    }

    public String getScope() {
        return scope;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getUsername() {
        return username;
    }

    public void setAuthCompExpr(String authCompExpr) {
        this.authCompExpr = authCompExpr;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // A new empty map on each call, so a caller that adds headers to the result does not
        // affect later calls.
        HashMap<String,String> heads          = new HashMap<>();
        return heads;
    }

    @Override
    public String toUrlQuery() {
        // Parameters are appended in a fixed order: realm, grant_type, client_id, client_secret,
        // username, password, scope, auth_comp_expr, mobileCode, timestamp; wire names are
        // snake_case except mobileCode, which is sent as written.
        StringBuilder sb                       = new StringBuilder();
        // For realm "/", grantType "password" and clientId "app" with the rest unset, these checks
        // yield realm=%2F&grant_type=password&client_id=app.
        if(!TextUtils.isEmpty(getRealm())){
            sb.append("realm=").append(encodeValue(getRealm())).append("&");
        }
        if(!TextUtils.isEmpty(getGrantType())){
            sb.append("grant_type=").append(encodeValue(getGrantType())).append("&");
        }
        if(!TextUtils.isEmpty(getClientId())){
            sb.append("client_id=").append(encodeValue(getClientId())).append("&");
        }

        if(!TextUtils.isEmpty(getClientSecret())){
            sb.append("client_secret=").append(encodeValue(getClientSecret())).append("&");
        }
        if(!TextUtils.isEmpty(getUsername())){
            sb.append("username=").append(encodeValue(getUsername())).append("&");
        }
        if(!TextUtils.isEmpty(getPassword())){
            sb.append("password=").append(encodeValue(getPassword())).append("&");
        }
        if(!TextUtils.isEmpty(getScope())){
            sb.append("scope=").append(encodeValue(getScope())).append("&");
        }
        if(!TextUtils.isEmpty(getAuthCompExpr())){
            sb.append("auth_comp_expr=").append(encodeValue(getAuthCompExpr())).append("&");
        }
        if(!TextUtils.isEmpty(getMobileCode())){
            sb.append("mobileCode=").append(encodeValue(getMobileCode())).append("&");
        }

        if(!TextUtils.isEmpty(getTimestamp())){
            sb.append("timestamp=").append(encodeValue(getTimestamp())).append("&");
        }

        // Only the final '&' is removed; encoded values hold no raw '&', so lastIndexOf hits the
        // trailing separator, and with no field set the result is an empty string.
        if(sb.length()>0){
            sb.delete(sb.lastIndexOf("&"),sb.length());//删除最后的&符号
        }
        return sb.toString();
    }

    /**
     * Values are encoded as application/x-www-form-urlencoded UTF-8, so spaces become '+' and
     * reserved characters become %XX; the checked exception cannot occur for UTF-8 and is rethrown
     * unchecked.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
