/*
 * Request parameter for changing the account's mobile number. The six set values become a flat
 * JSON body, and the stored access token is sent as a Bearer Authorization header. toHeads reads
 * the token from OpenamStorage on every call, so the header carries the token stored at request
 * time.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import com.g4b.g4bidssdk.openam.OpenamStorage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileRequestParam extends BaseRequestParam {

    private static final String TAG = "RegisterRequestParam";

    public static String getTAG() {
        return TAG;
    }

    /**
     * mobile           原手机号
     * password         密码
     * newMobile        新手机号
     * mobileVerCode    原手机验证码
     * newMobileVerCode 新手机验证码
     */
    String mobile;
    String password;
    /**
     * Sent exactly as given; nothing here fills it in.
     */
    String timestamp;

    public String getMobile() {
        return mobile;
    }

    public String getMobileVerCode() {
        return mobileVerCode;
    }

    public String getNewMobile() {
        return newMobile;
    }

    public String getNewMobileVerCode() {
        return newMobileVerCode;
    }

    public String getPassword() {
        return password;
    }

    public String getTimestamp() {
        return timestamp;
    }

    String newMobile;
    String mobileVerCode;
    String newMobileVerCode;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileVerCode(String mobileVerCode) {
        this.mobileVerCode = mobileVerCode;
    }

    public void setNewMobile(String newMobile) {
        this.newMobile = newMobile;
    }

    public void setNewMobileVerCode(String newMobileVerCode) {
        this.newMobileVerCode = newMobileVerCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public HashMap<String, String> toHeads() {
        OpenamStorage.readAccssToken();

        HashMap<String,String> hashMap=new HashMap<>();
        // String concatenation turns a null token into the text "Bearer null"; the header is not
        // omitted.
        hashMap.put("Authorization", "Bearer "+ OpenamStorage.readAccssToken());
        return hashMap;
    }

    @Override
    public JSONObject toJsonQuery() {
        // Keys whose value is null are left out, because org.json's put drops null values. For
        // example, with only mobile and password set, the body has just those two keys.
        JSONObject jsonResult=new JSONObject();
        try {
            jsonResult.put("mobile",getMobile());
            jsonResult.put("password",getPassword());
            jsonResult.put("timestamp",getTimestamp());
            jsonResult.put("newMobile",getNewMobile());
            jsonResult.put("mobileVerCode",getMobileVerCode());
            jsonResult.put("newMobileVerCode",getNewMobileVerCode());

        } catch (JSONException e) {
            // Keys put before the exception remain, and the object is still returned.
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return jsonResult;


    }


}
