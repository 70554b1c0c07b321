/*
 * Renders the access token as the only query parameter for a user-info request; toHeads returns a
 * new empty map, so the token goes in the URL rather than a header.
 */
package com.g4b.g4bidssdk.openam.model;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class GetInfoRequestParam extends BaseRequestParam{
    String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String,String> heads          = new HashMap<>();
        return heads;
    }

    @Override
    public String toUrlQuery() {
        StringBuilder sb                       = new StringBuilder();
        // A null or empty token leaves the query empty; otherwise the value is URL-encoded in
        // UTF-8, so a token abc/= becomes access_token=abc%2F%3D.
        if(!TextUtils.isEmpty(getAccess_token())){
            sb.append("access_token=").append(encodeValue(getAccess_token())).append("&");
        }
        if(sb.length()>0){
            sb.delete(sb.lastIndexOf("&"),sb.length());//删除最后的&符号
        }
        return sb.toString();
    }

    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

}
