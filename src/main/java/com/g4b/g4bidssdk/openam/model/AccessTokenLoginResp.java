/*
 * Parses the JSON reply of the access-token login into a status and an error message. fromJson
 * leaves the instance it is called on untouched and returns either a new AccessTokenLoginResp or
 * an ErrorResp, so callers must check the returned type.
 */
package com.g4b.g4bidssdk.openam.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenLoginResp implements BaseResp{
    String status;
    String errMsg;

    @Override
    public BaseResp fromJson(String json) {

        JSONObject jsonObject                = null;
        String status                  = null;
        String errMsg                   = null;

        // Text that is not a JSON object yields an ErrorResp whose description carries the parser
        // message.
        try {
            jsonObject = new JSONObject(json);
        }catch (JSONException e){
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json格式解析失败，无法转为对象:"+e.getMessage());
            return errorResp;
        }
        try{
            // Both keys are required: getString throws when either is missing, and that failure
            // becomes an ErrorResp marked as missing content rather than a half-filled result.
            status               = jsonObject.getString("status");
            errMsg                = jsonObject.getString("errMsg");

            AccessTokenLoginResp resp = new AccessTokenLoginResp();
            resp.setStatus(status);
            resp.setErrMsg(errMsg);
            return resp;
        }catch (JSONException e){
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json数据内容缺失:"+e.getMessage());
            return errorResp;
        }
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getStatus() {
        return status;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
