/*
 * Builds the status query for a face login: toHeads adds a Bearer Authorization header from the
 * stored access token, and toUrlQuery joins auth_id and is_verified. Both values are appended as
 * given, with no URL encoding.
 */
package com.g4b.g4bidssdk.openam.model;

import android.text.TextUtils;

import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.util.HashMap;

/**
 * Quick Response Code 请求参数，人脸登录 状态查询
 */

public class QRCodeFaceLoginRequestParam extends BaseRequestParam {

    String auth_id;
    String is_verified;

    @Override
    public HashMap<String, String> toHeads() {
        // The token is read from storage on every toHeads call, so the most recently stored token
        // is used each time.
        String access_token = OpenamStorage.readAccssToken();
        HashMap<String, String> heads = new HashMap<>();
        heads.put("Authorization", "Bearer " + access_token);
        return heads;
    }

    @Override
    public String toUrlQuery() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(getAuth_id())) {
            sb.append("auth_id");
            sb.append("=");
            // The value is not encoded, so callers must pass text that is already safe in a query,
            // without '&', '=' or spaces.
            sb.append(getAuth_id());
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getIs_verified())) {
            sb.append("is_verified");
            sb.append("=");
            sb.append(getIs_verified());
            sb.append("&");
        }
        // This skips the trim when neither field is set, because lastIndexOf would return -1 and
        // delete would throw.
        if (sb.length() > 0)
            sb.delete(sb.lastIndexOf("&"), sb.length());
        return sb.toString();
    }

    /*Getters*/
    public String getAuth_id() {
        return auth_id;
    }

    public String getIs_verified() {
        return is_verified;
    }

    /*Setters*/
    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    public void setIs_verified(String is_verified) {
        this.is_verified = is_verified;
    }
}
