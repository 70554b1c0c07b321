/*
 * Parses a face-login status response into status and errMsg through fromJson, which returns a new
 * instance. If the body is not valid JSON or either key is missing, it returns an ErrorResp whose
 * description holds the exception message.
 */
package com.g4b.g4bidssdk.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸登录状态查询的返回信息：status 与 errMsg
 */

public class QRCodeFaceLoginResp implements BaseResp {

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
        // The first catch handles a body that is not JSON at all, and the second handles valid
        // JSON that lacks a key.
        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.error = "返回数据格式有误";
            errorResp.description = "返回的Json格式解析失败，无法转为对象:" + e.getMessage();
            return errorResp;
        }
        try {
            // Both keys are required even though errMsg may matter only on failure. If errMsg is
            // absent, getString throws and the whole result becomes an ErrorResp.
            String status = json.getString("status");
            String errMsg = json.getString("errMsg");
            QRCodeFaceLoginResp resp = new QRCodeFaceLoginResp();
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
