/*
 * Parses the JSON reply to a change-mobile request into either a ChangeMobileResp or an ErrorResp.
 * Only a resultCode of "1" yields a ChangeMobileResp, and it is a new object rather than this one
 * filled in. Every other outcome is an ErrorResp whose resultCode and msg describe it.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileResp implements BaseResp {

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
        try {
            JSONObject mObject = new JSONObject(resultString);
            try {
                // get throws JSONException when a key is absent, and the catch below handles it.
                // The casts need both values to be JSON strings; a numeric 1 fails the cast with a
                // ClassCastException that is not caught here.
                String result_code=(String)mObject.get("resultCode");
                String msg=(String)mObject.get("msg");

                if (result_code.equals("1")){//当code=1的时候才返回data
                    ChangeMobileResp datajson=new ChangeMobileResp();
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
                e.printStackTrace();
                // A missing key; unlike the server-error branch above, this ErrorResp leaves
                // error_msg unset.
                ErrorResp errorResp=new ErrorResp();
                errorResp.setResultCode("返回数据格式有误");
                errorResp.setMsg("返回的Json数据内容缺失:"+e.getMessage());
                return errorResp;
            }




        } catch (JSONException e) {
            // Reached when resultString cannot be parsed as a JSON object at all.
            e.printStackTrace();
            ErrorResp errorResp=new ErrorResp();
            errorResp.setResultCode("返回数据格式有误");
            errorResp.setMsg("返回的Json格式解析失败，无法转为对象");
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
