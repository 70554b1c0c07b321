/*
 * Holds the fields of an ID-card login request as strings and turns them into a URL query string,
 * with no request headers. Callers fill the fields through the setters, then call toUrlQuery,
 * which reads them through the getters in a fixed order. Each field that is set becomes one
 * "key=value" pair, with the value percent-encoded as UTF-8 by encodeValue. Null and empty fields
 * are left out.
 */
package com.g4b.g4bidssdk.openam.model;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * <p>
 * 请求参数 <br>
 * "realm",<br>
 * "grant_type",<br>
 * "client_id",<br>
 * "client_secret",<br>
 * "username",<br>
 * "password",<br>
 * "scope",<br>
 * "auth_comp_expr",<br>
 * "realName",<br>
 * "credibleOrgAcc",<br>
 * "mobile",<br>
 * "timestamp",<br>
 * "source"<br>
 */

public class IdCardInformationLoginRequestParam extends BaseRequestParam {

    /**
     * Each field is sent under a query key spelled exactly like the field name. A null or empty
     * value means the pair is left out of the query.
     */
    String realm;
    String grant_type;
    String client_id;
    String client_secret;
    String username;
    String password;
    String scope;
    String auth_comp_expr;
    String realName;
    String credibleOrgAcc;
    String mobile;
    String timestamp;
    String source;

    @Override
    public HashMap<String, String> toHeads() {
        // A new empty map is returned on every call, so this request sends no extra headers, not
        // even an Authorization header.
        HashMap<String, String> heads = new HashMap<>();
        return heads;
    }

    @Override
    public String toUrlQuery() {

        // Each present field adds "key=value&", in declaration order from realm to source. A
        // trailing '&' is therefore always left behind and is stripped at the end.
        StringBuilder sb = new StringBuilder();
        // TextUtils.isEmpty is true for both null and "", so a field that was never set and one
        // set to "" are both skipped.
        if (!TextUtils.isEmpty(getRealm())) {
            sb.append("realm");
            sb.append("=");
            // The value is encoded but the key is a fixed literal. For example, realName "a b&c"
            // becomes "a+b%26c", so a raw '&' or '=' inside a value cannot split or shift the
            // pairs.
            sb.append(encodeValue(getRealm()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getGrant_type())) {
            sb.append("grant_type");
            sb.append("=");
            sb.append(encodeValue(getGrant_type()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getClient_id())) {
            sb.append("client_id");
            sb.append("=");
            sb.append(encodeValue(getClient_id()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getClient_secret())) {
            sb.append("client_secret");
            sb.append("=");
            sb.append(encodeValue(getClient_secret()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getUsername())) {
            sb.append("username");
            sb.append("=");
            sb.append(encodeValue(getUsername()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getPassword())) {
            sb.append("password");
            sb.append("=");
            sb.append(encodeValue(getPassword()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getScope())) {
            sb.append("scope");
            sb.append("=");
            sb.append(encodeValue(getScope()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getAuth_comp_expr())) {
            sb.append("auth_comp_expr");
            sb.append("=");
            sb.append(encodeValue(getAuth_comp_expr()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getRealName())) {
            sb.append("realName");
            sb.append("=");
            sb.append(encodeValue(getRealName()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getCredibleOrgAcc())) {
            sb.append("credibleOrgAcc");
            sb.append("=");
            sb.append(encodeValue(getCredibleOrgAcc()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getMobile())) {
            sb.append("mobile");
            sb.append("=");
            sb.append(encodeValue(getMobile()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getTimestamp())) {
            sb.append("timestamp");
            sb.append("=");
            sb.append(encodeValue(getTimestamp()));
            sb.append("&");
        }
        if (!TextUtils.isEmpty(getSource())) {
            sb.append("source");
            sb.append("=");
            sb.append(encodeValue(getSource()));
            sb.append("&");
        }
        // The guard is needed because with no fields set, lastIndexOf returns -1 and delete(-1, 0)
        // would throw. Encoded values contain no raw '&', so the last '&' is always the trailing
        // separator. Example: realm "r" and mobile "1" give "realm=r&mobile=1".
        if (sb.length() > 0)
            sb.delete(sb.lastIndexOf("&"), sb.length());
        return sb.toString();



    }

    /**
     * URLEncoder turns spaces into '+' and encodes reserved characters as %XX. UTF-8 is a charset
     * every Java platform must support, so the checked exception is rethrown unchecked instead of
     * being declared.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /*Getters*/
    public String getRealm() {
        return realm;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getScope() {
        return scope;
    }

    public String getAuth_comp_expr() {
        return auth_comp_expr;
    }

    public String getRealName() {
        return realName;
    }

    public String getCredibleOrgAcc() {
        return credibleOrgAcc;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSource() {
        return source;
    }

    /*Setters*/

    public void setRealm(String realm) {
        this.realm = realm;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setAuth_comp_expr(String auth_comp_expr) {
        this.auth_comp_expr = auth_comp_expr;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setCredibleOrgAcc(String credibleOrgAcc) {
        this.credibleOrgAcc = credibleOrgAcc;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
