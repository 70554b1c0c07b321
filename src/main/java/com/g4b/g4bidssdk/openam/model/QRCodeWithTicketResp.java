/*
 * Parses the status response for a scan made by another app into status and errMsg, and writes the
 * raw body to the debug log first. fromJson returns a new instance, or an ErrorResp when parsing
 * fails or a key is missing.
 */
package com.g4b.g4bidssdk.openam.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他应用扫码状态查询的返回信息：status 与 errMsg
 */

public class QRCodeWithTicketResp implements BaseResp {

    String status;
    String errMsg;


    public String getStatus() {
        return status;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public BaseResp fromJson(String s) {
        // Every body, including tokens or error text, goes to Logcat at debug level under the tag
        // "GetInfoResp".
        Log.d("GetInfoResp", s);
        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure shows up as json still being null. Unlike the missing-key path, this
        // description does not include the exception message.
        if (json == null) {
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象";
            return errorResp;
        }
        try {
            // Both status and errMsg must be present. If either key is absent, the catch below
            // returns an ErrorResp.
            String status = json.getString("status");
            String errMsg = json.getString("errMsg");
            QRCodeWithTicketResp resp = new QRCodeWithTicketResp();
            resp.setStatus(status);
            resp.setErrMsg(errMsg);
            return resp;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json数据内容缺失:" + e.getMessage();
            return errorResp;
        }
    }
}
