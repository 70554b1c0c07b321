/*
 * Parses the same two-level face identity reply as FaceIdentityResp into this type or an
 * ErrorResp, storing the nested result in ret_code and error_msg. resultCode must be "1", and
 * gaAuthResult's ret_code must equal 0 once read as an integer. Any other outcome becomes an
 * ErrorResp.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdentityResp2  implements BaseResp {

    private static final String TAG = "FaceIdentityResp";
    private String resultCode;
    private String msg;

    private String ret_code;
    private int log_id;
    private String error_msg;
    private String cert_str;

    @Override
    public BaseResp fromJson(String json) {
        Log.i(TAG, "fromJson: "+json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            String resultCode = jsonObject.getString("resultCode");
            String msg = (String) jsonObject.get("msg");

            FaceIdentityResp2 resp = new FaceIdentityResp2();

            resp.setResultCode(resultCode);
            resp.setMsg(msg);

            if (!resp.getResultCode().equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(resultCode);
                errorResp.setMsg(msg);
                errorResp.setError_msg("0");
                return errorResp;
            }
            // 实名认证结果，ret_code 为 0 表示成功
            JSONObject authResult = jsonObject.getJSONObject("gaAuthResult");
            // ret_code is read as text and re-rendered through Integer.parseInt, which normalizes
            // it: "0", "00" and a numeric 0 all become "0" and pass, while "007" becomes "7" and
            // fails.
            String authResultCode = String.valueOf(Integer.parseInt(authResult.optString("ret_code")));
            // error_msg must exist inside gaAuthResult; if it is absent, a JSONException is thrown
            // and the format-failure result is returned.
            String authMsg = (String) authResult.get("error_msg");

            resp.setRet_code(authResultCode);
            resp.setError_msg(authMsg);

            // On failure the normalized code, such as "7" in the example above, becomes the
            // ErrorResp's resultCode, with the nested error_msg as its message.
            if (!authResultCode.equals("0")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(authResultCode);
                errorResp.setMsg(authMsg);
                errorResp.setError_msg("0");
                return errorResp;
            }

            return resp;
        } catch (JSONException e) {
            // One fixed message covers both bad text and missing keys, and error_msg is "0" as in
            // every other failure here.
            e.printStackTrace();

            ErrorResp resp = new ErrorResp();
            resp.setResultCode("返回数据格式有误");
            resp.setMsg("返回Json格式解析失败，无法转为对象");
            resp.setError_msg("0");
            return resp;
        }
    }

    public String getCert_str() {
        return cert_str;
    }

    public String getError_msg() {
        return error_msg;
    }

    public int getLog_id() {
        return log_id;
    }

    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getRet_code() {
        return ret_code;
    }

    public void setCert_str(String cert_str) {
        this.cert_str = cert_str;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setLog_id(int log_id) {
        this.log_id = log_id;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setRet_code(String ret_code) {
        this.ret_code = ret_code;
    }
}
