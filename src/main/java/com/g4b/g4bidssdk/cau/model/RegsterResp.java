/*
 * Turns the registration reply into a RegsterResp when resultCode is "1", and into an ErrorResp
 * otherwise. An ErrorResp is also returned when the text is not valid JSON or a key is missing.
 * Every error path sets error_msg to "0".
 */
package com.g4b.g4bidssdk.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RegsterResp implements BaseResp{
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
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }

        try {
            // resultCode and msg are cast to String here, so the server must send resultCode as a
            // JSON string such as "1", not as the number form that RealManChannelResp reads.
            String resultCode= (String) jsonResult.get("resultCode");
            String msg= (String) jsonResult.get("msg");
            // The result object is filled before the code check and is discarded when the code is
            // not "1".
            RegsterResp result= new RegsterResp();
            result.setResultCode(resultCode);
            result.setMsg(msg);
            if (!result.getResultCode().equals("1")){
                ErrorResp errorResp =new ErrorResp();
                errorResp.setResultCode(resultCode);
                errorResp.setMsg(msg);
                errorResp.setError_msg("0");
                return errorResp;
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp =new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json数据内容缺失:"+e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }
    }
}
