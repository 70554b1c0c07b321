/*
 * Request parameter object whose toJsonQuery nests the set values into a POST body. Token and
 * unifyUuid go under userInfo, four fields go under params, and action sits at the top level. It
 * adds no headers of its own, so only CauNet's defaults are sent.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * get or post 的参数 使用 HashMap<String,String>
 * postjson 参数 则用jsonobject
 */

public class BridgeG4BIDSAppParam extends BaseRequestParam {

    private static final String TAG = "BridgeG4BIDSAppParam";

    public BridgeG4BIDSAppParam(){

    }


    /**
     * The fields are public, so they can be set directly or through the setters; toJsonQuery reads
     * them through the getters.
     */
    public String action;

    public String        userInfo;
    public String        unifyUuid;
    public String         token;

    public String params;

    public String  resulthandle1;

    public String authzInfo;//了解授权相关信息

    public String sigFileInfo;//签名

    public String  idCardNumber;

    public String getAction() {
        return action;
    }

    public String getAuthzInfo() {
        return authzInfo;
    }

    public String getIdCardNumber() {
        return idCardNumber;
    }

    public String getParams() {
        return params;
    }

    public String getResulthandle1() {
        return resulthandle1;
    }

    public String getSigFileInfo() {
        return sigFileInfo;
    }

    public String getToken() {
        return token;
    }

    public String getUnifyUuid() {
        return unifyUuid;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAuthzInfo(String authzInfo) {
        this.authzInfo = authzInfo;
    }

    public void setIdCardNumber(String idCardNumber) {
        this.idCardNumber = idCardNumber;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setResulthandle1(String resulthandle1) {
        this.resulthandle1 = resulthandle1;
    }

    public void setSigFileInfo(String sigFileInfo) {
        this.sigFileInfo = sigFileInfo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUnifyUuid(String unifyUuid) {
        this.unifyUuid = unifyUuid;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public HashMap<String, String> toHeads() {
        // An empty map leaves only CauNet's defaults: the User-Agent, plus Content-Type on GET.
        return new HashMap<>();
    }

    @Override
    public JSONObject toJsonQuery() {
        // org.json's put removes a key whose value is null, so unset fields are left out. For
        // example, with only action and token set, the result holds userInfo with just token, an
        // empty params object, and action.
        JSONObject result = new JSONObject();
        JSONObject userinfo=new JSONObject();
        JSONObject params=new JSONObject();

        try {
            userinfo.put("unifyUuid",getUnifyUuid());
            userinfo.put("token",getToken());
            result.put("userInfo",userinfo);

            params.put("authzInfo",getAuthzInfo());
            params.put("sigFileInfo",getSigFileInfo());
            params.put("resulthandle1",getResulthandle1());
            params.put("idCardNumber",getIdCardNumber());
            result.put("params",params);

            result.put("action",getAction());

        } catch (JSONException e) {
            // The partly built object is still returned, holding whatever keys were put before the
            // exception.
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }


        return result;
    }


}
