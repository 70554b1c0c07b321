/*
 * Builds the body of a text-message request from a single mobile number and sends no headers.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsmRequestParam extends BaseRequestParam {

    public String mobileNo;

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> map = new HashMap<>();
        return map;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject result = new JSONObject();
        try {
            // If mobileNo was never set, org.json drops the null value and the body is an empty
            // object.
            result.put("mobileNo", getMobileNo());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("SendMsmRequestParam", "toJsonQuery: 异常出现");
            // Unlike the other request params, a failed put returns null instead of a partial
            // body, so callers must handle a null query.
            return null;
        }


        return result;
    }
}
