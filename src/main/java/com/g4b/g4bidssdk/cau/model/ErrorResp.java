/*
 * Carries a failed result as resultCode, msg and an error_msg flag. DataSignResp,
 * FaceIdentityResp, FaceIdentityResp2 and OcrAuthIdentityResp all return it on failure. Its own
 * fromJson builds one directly from a reply holding resultCode and msg.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResp implements BaseResp {

    private String resultCode;
    private String msg;
    /**
     * A flag set by the code that builds the ErrorResp ("0" or "1"), not message text; the
     * readable text is in msg.
     */
    private String error_msg;

    @Override
    public ErrorResp fromJson(String json) {
        Log.d("ErrorResp", json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String resultCode = jsonObject.getString("resultCode");
            String msg = jsonObject.getString("msg");
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode(resultCode);
            errorResp.setMsg(msg);
            errorResp.setError_msg("0");

            return errorResp;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp resp = new ErrorResp();
            resp.setResultCode("返回数据格式有误");
            resp.setMsg("返回的Json格式解析失败，无法转为对象");
            resp.setError_msg("0");
            return resp;
        }

    }

    public String getError_msg() {
        return error_msg;
    }

    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

}
