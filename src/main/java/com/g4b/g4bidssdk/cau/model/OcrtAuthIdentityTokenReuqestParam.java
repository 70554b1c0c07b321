/*
 * Builds the request for an identity check on a person's name and identity number. The headers
 * carry a bearer access token. The JSON body combines fields set on this object with the unified
 * user id. Both the token and the user id are read from OpenamStorage at the moment each method
 * runs, so callers fill the fields through the setters first and then ask for headers or body.
 */
package com.g4b.g4bidssdk.cau.model;

import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrtAuthIdentityTokenReuqestParam extends BaseRequestParam {

    //通道Id
    public String terminalId;
    //通道Key
    public String terminalKey;
    //接入源业务id
    public String source;
    //姓名
    public String fullName;
    //身份证号码
    public String identityNum;
    //正面base64图片
    public String identFrontPicBase64;
    //反面base64图片
    public String identBackPicBase64;

    public String getFullName() {
        return fullName;
    }

    public String getIdentBackPicBase64() {
        return identBackPicBase64;
    }

    public String getIdentFrontPicBase64() {
        return identFrontPicBase64;
    }

    public String getIdentityNum() {
        return identityNum;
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

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdentBackPicBase64(String identBackPicBase64) {
        this.identBackPicBase64 = identBackPicBase64;
    }

    public void setIdentFrontPicBase64(String identFrontPicBase64) {
        this.identFrontPicBase64 = identFrontPicBase64;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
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

    @Override
    public HashMap<String, String> toHeads() {
        // The token is read again on every call rather than kept on the object, so the header
        // matches whatever OpenamStorage holds at that moment. For example, a stored token abc
        // yields the header value "Bearer abc".
        String token= OpenamStorage.readAccssToken();
        HashMap<String ,String > reslt = new HashMap<>();

        reslt.put("Authorization","Bearer " +token );
        return reslt;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject result = new JSONObject();
        try {

            result.put("source",getSource());
            // uniUserUuid has no field or setter here; it is taken from OpenamStorage, so the body
            // carries the currently stored user id regardless of anything set on this object.
            result.put("uniUserUuid", OpenamStorage.readUnifyUserId());
            result.put("fullName",getFullName());
            result.put("identityNum",getIdentityNum());
        } catch (JSONException e) {
            // A failed put is only printed, and the object built so far is still returned, so the
            // body may hold just the keys added before the failure.
            e.printStackTrace();
        }
        return result;
    }
}
