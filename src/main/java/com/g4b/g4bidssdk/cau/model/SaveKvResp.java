/*
 * Parses the reply to a key-value save and returns the key issued by the server on success.
 * resultCode, msg and key are all read as JSON strings. When resultCode is "1", a new SaveKvResp
 * carries all three. Otherwise an ErrorResp carries the code and msg. Malformed JSON and missing
 * keys also become ErrorResp values, with the parser's message attached.
 */
package com.g4b.g4bidssdk.cau.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveKvResp implements BaseResp {
    public String msg;
    public String resultCode;
    public String key;

    public String getKey() {
        return key;
    }

    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setKey(String key) {
        this.key = key;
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
            // Unlike the registration parser, the parser's message is appended here, so the caller
            // sees why the text failed to parse.
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象" + e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }

        try {
            String resultCode = (String) jsonResult.get("resultCode");
            String msg = (String) jsonResult.get("msg");
            // key is looked up before the code check, so a failure reply that omits key is
            // reported as missing content instead of with the server's own code and msg.
            String key = (String) jsonResult.get("key");
            if (!resultCode.equals("1")) {
                ErrorResp errorResp = new ErrorResp();
                errorResp.setResultCode(resultCode);
                errorResp.setMsg(msg);
                errorResp.setError_msg("0");
                return errorResp;
            }

            // A new object is returned instead of filling this one, so the instance fromJson was
            // called on stays unchanged.
            SaveKvResp result = new SaveKvResp();
            result.setMsg(msg);
            result.setResultCode(resultCode);
            result.setKey(key);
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
