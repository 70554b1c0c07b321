/*
 * Builds the request parts for a login authorised by a stored access token. toHeads puts the token
 * from OpenamStorage into a Bearer Authorization header, and toUrlQuery turns auth_id into a
 * URL-encoded query string.
 */
package com.g4b.g4bidssdk.openam.model;

import android.text.TextUtils;

import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AccessTokenLoginRequestParam extends BaseRequestParam{
    String auth_id;

    public String getAuth_id() {
        return auth_id;
    }

    public void setAuth_id(String auth_id) {
        this.auth_id = auth_id;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // The token is read at each call, not kept in the object, so headers built after the
        // stored token changes carry the new value.
        String accessToken                    = OpenamStorage.readAccssToken();
        HashMap<String,String> heads          = new HashMap<>();
        heads.put("Authorization","Bearer " +accessToken);
        return heads;
    }

    @Override
    public String toUrlQuery() {
        StringBuilder sb                       = new StringBuilder();
        if(!TextUtils.isEmpty(getAuth_id())){
            sb.append("auth_id=").append(encodeValue(getAuth_id())).append("&");
        }
        // Each pair ends with '&', and URLEncoder turns any '&' inside a value into %26, so
        // lastIndexOf finds the trailing separator; auth_id "a b" gives auth_id=a+b, and a null or
        // empty auth_id gives an empty string.
        if(sb.length()>0){
            sb.delete(sb.lastIndexOf("&"),sb.length());//删除最后的&符号
        }
        return sb.toString();
    }

    private static String encodeValue(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the wrapped exception is not
            // expected in practice.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
