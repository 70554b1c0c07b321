/*
 * Represents a server error reply and maps service error codes to display text. fromJson reads the
 * error and error_description keys into a new ErrorResp; it never sets errorCode or errorMsg,
 * which must come through the setters before GetErrorMessage can translate anything. The other
 * response parsers here also build ErrorResp instances directly for their own parse failures.
 */
package com.g4b.g4bidssdk.openam.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResp implements BaseResp{
    /**
     * error and description are the two values read from a reply; errorCode and errorMsg serve
     * only the code-to-text lookup.
     */
    String description;
    String error;

    String errorCode;
    String errorMsg;

    @Override
    public ErrorResp fromJson(String json) {
        // Logs only the reply length, not its content; a null json throws NullPointerException
        // here, before parsing starts.
        Log.d("ErrorResp", "reply of " + json.length() + " chars");
        JSONObject jsonObject  = null;
        String description     = null;
        String error           = null;

        try {
            jsonObject = new JSONObject(json);
        }catch (JSONException e){
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json格式解析失败，无法转为对象");
            return errorResp;
        }
        // If the reply parses but lacks error or error_description, this returns null instead of
        // an ErrorResp, so callers must check for null.
        try{
            error         = jsonObject.getString("error");
            description   = jsonObject.getString("error_description");

            ErrorResp errorResp = new ErrorResp();
            errorResp.setError(error);
            errorResp.setDescription(description);
            return errorResp;
        }catch (JSONException e){
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Matches the code by exact string and stores the text in errorMsg as a side effect, so
     * getErrorMsg returns it afterwards; E1004, for example, yields the SMS verification-code
     * message. Codes after E1009 are written E10010 to E10013. For E10013, or any unlisted or null
     * code, errorMsg keeps whatever was set before, possibly null.
     */
    public String GetErrorMessage(){
        setErrorCode(getErrorCode());
        if(("E1001").equals(getErrorCode())){
            errorMsg = "用户不存在";
        }else if(("E1002").equals(getErrorCode())){
            errorMsg = "账户或密码错误";
        }else if(("E1003").equals(getErrorCode())){
            errorMsg = "参数错误";
        }else if(("E1004").equals(getErrorCode())){
            errorMsg = "短信验证码错误";
        }else if(("E1005").equals(getErrorCode())){
            errorMsg = "验签不通过";
        }else if(("E1006").equals(getErrorCode())){
            errorMsg = "验证超时间范围";
        }else if(("E1007").equals(getErrorCode())){
            errorMsg = "系统异常";
        }else if(("E1008").equals(getErrorCode())){
            errorMsg = "手机号码已经绑定其他身份信息";
        }else if(("E1009").equals(getErrorCode())){
            errorMsg = "未找到信任源的对应公钥证书";
        }else if(("E10010").equals(getErrorCode())){
            errorMsg = "缓存中找不到二维码ticket对应信息";
        }else if(("E10011").equals(getErrorCode())){
            errorMsg = "根据证书序列号找不到对应证书";
        }else if(("E10012").equals(getErrorCode())){
            errorMsg = "哈希不匹配";
        }else if(("E10013").equals(getErrorCode())){
            errorMsg = getErrorMsg();
        }
        return errorMsg;
    }
    public String getDescription() {
        return description;
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
