/*
 * Parses the signing service's JSON reply into either this type, which carries the detached
 * signature, or an ErrorResp. Failures come back as a different class rather than as an exception,
 * so callers must check the runtime type that fromJson returns.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSignResp implements BaseResp {

    public String resultCode;
    public String msg;

    public String signFileSignature;//文件分离签名结果

    @Override
    public BaseResp fromJson(String json) {
        Log.d("RealManChannelResp", json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp resp = new ErrorResp();
            resp.setResultCode("返回数据格式有误");
            resp.setMsg("返回的Json格式解析失败，无法转为对象");
            resp.setError_msg("0");
            return resp;
        }
        try {
            String resultCode = String.valueOf(jsonObject.getString("resultCode"));
            String msg = (String) jsonObject.get("msg");
            if (!resultCode.equals("1")) {
                ErrorResp resp = new ErrorResp();
                resp.setResultCode(resultCode);
                resp.setMsg(msg);
                resp.setError_msg("1");
                return resp;
            }
            // signedB64 is required only after resultCode has passed. If it is absent, the second
            // catch returns the missing-content error.
            String signedB64 = jsonObject.getString("signedB64");
            DataSignResp resp = new DataSignResp();
            resp.setResultCode(resultCode);
            resp.setMsg(msg);
            resp.setSignFileSignature(signedB64);
            return resp;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorResp resp = new ErrorResp();
            resp.setResultCode("返回数据格式有误");
            resp.setMsg("返回的Json数据内容缺失:" + e.getMessage());
            resp.setError_msg("0");
            return resp;
        }
    }


    public String getMsg() {
        return msg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getSignFileSignature() {
        return signFileSignature;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setSignFileSignature(String signFileSignature) {
        this.signFileSignature = signFileSignature;
    }
}
