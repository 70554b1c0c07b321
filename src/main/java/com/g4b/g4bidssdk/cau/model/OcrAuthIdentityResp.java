/*
 * Parses the reply to an ID-card OCR identity check into this type or an ErrorResp. Parsing runs
 * in two stages, first the raw text and then the fields, so a non-JSON reply and a reply missing a
 * field produce different error messages. Success requires resultCode "1" and then a nested
 * gaAuthResult whose ret_code is "0".
 */
package com.g4b.g4bidssdk.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrAuthIdentityResp implements BaseResp {

    private String resultCode;
    private String msg;

    private String ret_code;
    private int log_id;
    private String error_msg;
    private String cert_str;

    @Override
    public BaseResp fromJson(String json) {
        // Declared outside the try so the second stage can use it. The first catch returns, so the
        // variable is always assigned past that block.
        JSONObject jsonObject;
        try {
            jsonObject =new JSONObject(json);
        } catch (JSONException e){
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }

        try {
            // A missing resultCode or msg throws into the second catch, whose message appends the
            // JSONException text.
            String resultCode = jsonObject.getString("resultCode");
            String msg = (String) jsonObject.get("msg");

            OcrAuthIdentityResp resp = new OcrAuthIdentityResp();

            resp.setResultCode(resultCode);
            resp.setMsg(msg);

            if (!resp.getResultCode().equals("1")){
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(resp.getResultCode());
                errorResp.setMsg(resp.getMsg());
                errorResp.setError_msg("0");

                return errorResp;
            }

            // 实名认证结果，ret_code 为 "0" 表示成功
            JSONObject authResult = jsonObject.getJSONObject("gaAuthResult");

            // Both values are read with getString, so ret_code is compared in text form: a numeric
            // 0 passes as "0", but the string "00" does not.
            String authResultCode = authResult.getString("ret_code");
            String authMsg = authResult.getString("error_msg");

            // Stored before the check, but this instance is returned only when the code is "0".
            resp.setRet_code(authResultCode);
            resp.setError_msg(authMsg);

            if (!authResultCode.equals("0")){
                ErrorResp errorResp = new ErrorResp();
                // The ErrorResp reports the nested ret_code, for example "101", not the top-level
                // resultCode, and uses the nested error_msg as its message.
                errorResp.setResultCode(authResultCode + "");
                errorResp.setMsg(authMsg);
                errorResp.setError_msg("0");
                return errorResp;
            }

            return resp;

        } catch (JSONException e){
            // error_msg stays "0" here too; every failure this method returns sets that flag to
            // "0".
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失：" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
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
