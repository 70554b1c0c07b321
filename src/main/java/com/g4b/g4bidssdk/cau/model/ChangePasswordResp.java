/*
 * Parses the JSON reply to a change-password request into a ChangePasswordResp when resultCode is
 * "1", and into an ErrorResp otherwise. Parsing happens in two stages, so a body that is not JSON
 * and a body missing resultCode or msg get different messages. Every ErrorResp built here sets
 * error_msg to "0".
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordResp implements BaseResp {

    /**
     * {
     "resultCode": "1"
     ,"msg":"login success"
     }
     */
    public String resultCode;
    public String msg;


    @Override
    public BaseResp fromJson(String resultString) {
        Log.d("ChangePasswordResp",resultString);
        JSONObject mObject ;
        try {
            // Throws JSONException when the text is not a JSON object, which ends parsing with the
            // first ErrorResp.
            mObject = new JSONObject(resultString);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp errorResp=new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
            errorResp.setError_msg("0");
            return errorResp;
        }
            try {
                // get throws JSONException for a missing key, which is handled below. The casts
                // need both values to be JSON strings.
                String result_code=(String)mObject.get("resultCode");
                String msg=(String)mObject.get("msg");

                if (result_code.equals("1")){//当code=1的时候才返回data
                    // A fresh object is returned; this instance is left unchanged.
                    ChangePasswordResp datajson=new ChangePasswordResp();
                    datajson.setResultCode(result_code);
                    datajson.setMsg(msg);

                    return datajson;
                }else {//错误处理
                    ErrorResp errorResp=new ErrorResp();
                    errorResp.setResultCode(result_code);
                    errorResp.setMsg(msg);
                    errorResp.setError_msg("0");
                    return errorResp;
                }

            } catch (JSONException e) {
                // The parser's exception message is appended to msg, which separates this case
                // from a non-JSON body.
                e.printStackTrace();
                ErrorResp errorResp=new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                errorResp.setMsg("返回的Json数据内容缺失:"+e.getMessage());
                errorResp.setError_msg("0");
                return errorResp;
            }



    }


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
}
