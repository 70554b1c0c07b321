/*
 * Packs a registration form into a JSON body and sends no headers. The body keys differ from the
 * field names, so the mapping in toJsonQuery is what the server actually receives. A failed put is
 * logged, and the partly built body is still returned.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequestParam extends BaseRequestParam {
    private static final String TAG = "RegisterRequestParam";
    //用户帐号
    public String unifyUserAcc;
    //用户密碼
    public String password;
    //用户名称
    public String mcardName;
    //手机号
    public String mobile;
    //用户证件号码
    public String mcardNum;
    //短信验证码
    public String mobilecode;

    public String getMcardName() {
        return mcardName;
    }

    public String getMcardNum() {
        return mcardNum;
    }

    public String getMobile() {
        return mobile;
    }

    public String getMobilecode() {
        return mobilecode;
    }

    public String getPassword() {
        return password;
    }

    public String getUnifyUserAcc() {
        return unifyUserAcc;
    }

    public void setMcardName(String mcardName) {
        this.mcardName = mcardName;
    }

    public void setMcardNum(String mcardNum) {
        this.mcardNum = mcardNum;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMobilecode(String mobilecode) {
        this.mobilecode = mobilecode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUnifyUserAcc(String unifyUserAcc) {
        this.unifyUserAcc = unifyUserAcc;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // The new empty map means registration is sent without an Authorization header, unlike the
        // requests that read a token from OpenamStorage.
        HashMap<String, String> map = new HashMap<>();
        return map;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject result = new JSONObject();

        try {
            // Fields map to keys as follows: mobilecode becomes mobileCode, mcardName becomes
            // userRealName, and mcardNum becomes identNum. With org.json, putting a null value
            // removes the key, so a field that was never set is left out of the body rather than
            // sent as null.
            result.put("mobile", getMobile());
            result.put("password", getPassword());
            result.put("mobileCode", getMobilecode());
            result.put("userRealName", getMcardName());
            result.put("identNum", getMcardNum());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return result;
    }
}
