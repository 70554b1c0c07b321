/*
 * Turns the face identity reply into either this type or an ErrorResp through two gates. First the
 * service-level resultCode must be "1", then the nested gaAuthResult object must report ret_code
 * "0". Each failed gate returns an ErrorResp carrying that gate's own code and message. Any JSON
 * problem yields the fixed format-failure ErrorResp instead.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityResp implements BaseResp {

    private static final String TAG = "FaceIdentityResp";
    private String resultCode;
    private String msg;
    private String authResultCode;
    private String authMsg;

    private String gaAuthResult;//G4B转下来的实名认证结果

    @Override
    public BaseResp fromJson(String json) {
        Log.i(TAG, "fromJson: "+json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing resultCode or msg throws JSONException and ends in the format-failure
            // result. getString returns a numeric resultCode as text, so 1 passes as "1".
            String resultCode = jsonObject.getString("resultCode");
            String msg = (String) jsonObject.get("msg");

            // Built before the first check so that resultCode and msg are stored; it is returned
            // only if both gates pass.
            FaceIdentityResp bioDetectResp = new FaceIdentityResp();

            bioDetectResp.setResultCode(resultCode);
            bioDetectResp.setMsg(msg);

            if (!bioDetectResp.getResultCode().equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(resultCode);
                errorResp.setMsg(msg);
                errorResp.setError_msg("0");
                return errorResp;
            }
            // 实名认证结果，ret_code 为 "0" 表示成功
            JSONObject authResult = jsonObject.getJSONObject("gaAuthResult");
            String authResultCode = authResult.getString("ret_code");
            String authMsg = (String) authResult.get("error_msg");

            bioDetectResp.setAuthResultCode(authResultCode);
            bioDetectResp.setAuthMsg(authMsg);

            if (!authResultCode.equals("0")) {
                ErrorResp errorResp = new ErrorResp();
                // Here the ErrorResp's resultCode holds the nested ret_code, not the top-level
                // code; for example, ret_code 101 gives resultCode "101".
                errorResp.setResultCode(authResultCode);
                errorResp.setMsg(authMsg);
                errorResp.setError_msg("0");
                return errorResp;
            }

            return bioDetectResp;
        } catch (JSONException e) {
            // One fixed message covers both unparseable text and missing keys. Every failure this
            // method returns sets error_msg to "0".
            e.printStackTrace();

            ErrorResp resp = new ErrorResp();
            resp.setResultCode("返回数据格式有误");
            resp.setMsg("返回Json格式解析失败，无法转为对象");
            resp.setError_msg("0");
            return resp;
        }
    }

    public String getAuthMsg() {
        return authMsg;
    }

    public String getAuthResultCode() {
        return authResultCode;
    }

    public String getGaAuthResult() {
        return gaAuthResult;
    }

    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setAuthMsg(String authMsg) {
        this.authMsg = authMsg;
    }

    public void setAuthResultCode(String authResultCode) {
        this.authResultCode = authResultCode;
    }

    public void setGaAuthResult(String gaAuthResult) {
        this.gaAuthResult = gaAuthResult;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
