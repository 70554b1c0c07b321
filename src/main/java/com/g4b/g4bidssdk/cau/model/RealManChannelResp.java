/*
 * Parses a channel reply into either this type or an ErrorResp, both returned as BaseResp, so
 * callers must check the concrete type. The raw text is logged, parsed, and then three keys are
 * read. A parse failure, a missing key or any resultCode other than "1" produces an ErrorResp
 * whose error_msg is "0". fromJson leaves the instance it is called on untouched and returns a new
 * object.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManChannelResp implements BaseResp{
    public String msg;
    public String resultCode;
    public String source;

    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getSource() {
        return source;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public BaseResp fromJson(String json)  {
        Log.d("RealManChannelResp", json);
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
            // resultCode must arrive as a JSON whole number. get returns the boxed number, and the
            // (int) cast with String.valueOf turns {"resultCode":1} into the string "1".
            String resultCode=String.valueOf((int)jsonResult.get("resultCode"));
            String msg= (String) jsonResult.get("msg");
            // source is read before the code check, so a failure reply that lacks source is
            // reported as missing content instead of with the server's own code and msg.
            String source=String.valueOf((int)jsonResult.get("source"));
            // Only "1" counts as success. Any other code is returned as an ErrorResp carrying the
            // server's code and msg, and source is dropped.
            if (!resultCode.equals("1")){
                ErrorResp errorResp =new ErrorResp();
                errorResp.setResultCode(resultCode);
                errorResp.setMsg(msg);
                errorResp.setError_msg("0");
                return errorResp;
            }

            RealManChannelResp result= new RealManChannelResp();
            result.setResultCode(resultCode);
            result.setMsg(msg);
            result.setSource(source);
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
