/*
 * Parses the text-message reply. resultCode and msg are read as JSON strings, and only resultCode
 * "1" yields a SendMsmResp. Any other code, malformed text or a missing key yields an ErrorResp
 * with error_msg "0".
 */
package com.g4b.g4bidssdk.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsmResp implements BaseResp {
    public String msg;
    public String resultCode;

    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public BaseResp fromJson(String json) {
        JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }

        try {
            // Both keys must be present and must be strings. If msg is absent, even a "1" reply
            // becomes an ErrorResp through the JSONException path.
            String resultCode = (String) jsonResult.get("resultCode");
            String msg = (String) jsonResult.get("msg");
            // A code other than "1" keeps the server's own code and msg. This sets it apart from
            // the two local failure cases, whose resultCode is the fixed format-error text.
            if (!resultCode.equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(resultCode);
                errorResp.setMsg(msg);
                errorResp.setError_msg("0");
                return errorResp;
            }

            SendMsmResp result = new SendMsmResp();
            result.setMsg(msg);
            result.setResultCode(resultCode);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
