/*
 * Request parameter for changing the password. toJsonQuery builds a flat JSON body from the mobile
 * number, new password and verification code. toHeads adds nothing, so no Authorization header is
 * sent.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequestParam extends BaseRequestParam {

    private static final String TAG = "RegisterRequestParam";

    public static String getTAG() {
        return TAG;
    }

    /**
     * Package-private fields; code outside the package sets them through the setters.
     */
    String mobile;
    String newPassword;
    String confirmNewPassword;
    String mobileVerCode;

    public String getConfirmNewPassword() {
        return confirmNewPassword;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobileVerCode() {
        return mobileVerCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setConfirmNewPassword(String confirmNewPassword) {
        this.confirmNewPassword = confirmNewPassword;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobileVerCode(String mobileVerCode) {
        this.mobileVerCode = mobileVerCode;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    @Override
    public HashMap<String, String> toHeads() {
        return new HashMap<>();
    }

    @Override
    public JSONObject toJsonQuery() {
        // Null fields are dropped from the body by org.json's put. For example, with only mobile
        // set, the body holds just mobile.
        JSONObject jsonResult=new JSONObject();
        try {
            jsonResult.put("mobile",getMobile());
            jsonResult.put("newPassword",getNewPassword());
            jsonResult.put("mobileVerCode",getMobileVerCode());

        } catch (JSONException e) {
            // Keys put before the exception remain, and the object is still returned.
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return jsonResult;


    }


}
