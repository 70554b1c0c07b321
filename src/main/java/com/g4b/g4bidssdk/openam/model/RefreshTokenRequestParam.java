/*
 * Holds the fields of an access-token refresh request and turns them into an unencoded URL query
 * string, with no headers. client_id, client_secret and grant_type each have a snake_case and a
 * camelCase getter and setter. Both pairs read and write the same field, so whichever setter ran
 * last sets the value. toUrlQuery reads the fields in a fixed order and skips any that are null or
 * empty.
 */
package com.g4b.g4bidssdk.openam.model;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * <p>
 * 刷新 access_token 的请求参数
 */

public class RefreshTokenRequestParam extends BaseRequestParam {
    /**
     * The keys in toUrlQuery match these field names. Each field is optional, and null or empty
     * leaves its pair out.
     */
    String realm;
    String client_id;
    String client_secret;
    String grant_type;
    String redirect_uri;
    String refresh_token;

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // No headers are sent: the client credentials and the refresh token travel in the query
        // string rather than in an Authorization header.
        HashMap<String, String> heads = new HashMap<>();
        return heads;
    }

    /**
     * This is a camelCase alias of getClient_id, and toUrlQuery reads client_id through this one.
     */
    public String getClientId() {
        return client_id;
    }

    public String getClientSecret() {
        return client_secret;
    }

    public String getGrantType() {
        return grant_type;
    }

    /**
     * Calling setClientId and setClient_id overwrite each other, because both write the single
     * client_id field.
     */
    public void setClientId(String clientId) {
        this.client_id = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.client_secret = clientSecret;
    }

    public void setGrantType(String grant_type) {
        this.grant_type = grant_type;
    }

    public String getRealm() {
        return realm;
    }

    public void setRealm(String realm) {
        this.realm = realm;
    }


    public String getRedirect_uri() {
        return redirect_uri;
    }

    public void setRedirect_uri(String redirect_uri) {
        this.redirect_uri = redirect_uri;
    }

    @Override
    public String toUrlQuery() {
        // Pairs are added in this order: realm, grant_type, client_id, client_secret,
        // redirect_uri, then refresh_token. No value is encoded.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(getRealm())) {
            sb.append("realm");
            sb.append("=");
            sb.append(getRealm());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getGrantType())) {
            sb.append("grant_type");
            sb.append("=");
            sb.append(getGrantType());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getClientId())) {
            sb.append("client_id");
            sb.append("=");
            sb.append(getClientId());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getClientSecret())) {
            sb.append("client_secret");
            sb.append("=");
            sb.append(getClientSecret());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getRedirect_uri())) {
            sb.append("redirect_uri");
            sb.append("=");
            // redirect_uri is written raw. A URI containing '?', '&' or '=' would change how the
            // query splits, so callers must pass an already encoded value.
            sb.append(getRedirect_uri());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getGrant_type())) {
            sb.append("grant_type");
            sb.append("=");
            sb.append(getGrant_type());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getRefresh_token())) {
            sb.append("refresh_token");
            sb.append("=");
            // The refresh token is also written raw, so it must contain only characters that are
            // safe in a query.
            sb.append(getRefresh_token());
            sb.append("&");
        }
        // With every field empty, sb stays empty. The guard keeps delete from running with index
        // -1.
        if (sb.length() > 0)
            sb.delete(sb.lastIndexOf("&"), sb.length());
        return sb.toString();

    }
}
