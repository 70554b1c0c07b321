/*
 * Parses the user-information reply into identity, verification and transactor fields. fromJson
 * walks a fixed tree: unify_auth_result must hold real_name_info and unify_user_info objects and
 * may hold exp_info. Most keys are required, so a missing one throws JSONException and the whole
 * reply becomes an ErrorResp; keys that are present but empty or the text null are stored as Java
 * null. The receiver is left untouched and a new GetInfoResp is returned on success.
 */
package com.g4b.g4bidssdk.openam.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInfoResp implements BaseResp{
    /**
     * Fields keep the normalised strings from fromJson; unifyUserId comes from the unify_uuid key,
     * and transactorName and tranMobile stay null unless exp_info is present.
     */
    String unifyUserId,unifyUserAcc,identCertNo,userRealName,mobile,realManVerified,realNameVerified,userType,userStatus,identCertType;
    String transactorName,tranMobile;

    public String getIdentCertNo() {
        return identCertNo;
    }

    public String getIdentCertType() {
        return identCertType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRealManVerified() {
        return realManVerified;
    }

    public String getRealNameVerified() {
        return realNameVerified;
    }

    public String getTranMobile() {
        return tranMobile;
    }

    public String getTransactorName() {
        return transactorName;
    }

    public String getUnifyUserAcc() {
        return unifyUserAcc;
    }

    public String getUnifyUserId() {
        return unifyUserId;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public String getUserType() {
        return userType;
    }

    public void setIdentCertNo(String identCertNo) {
        this.identCertNo = identCertNo;
    }

    public void setIdentCertType(String identCertType) {
        this.identCertType = identCertType;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setRealManVerified(String realManVerified) {
        this.realManVerified = realManVerified;
    }

    public void setRealNameVerified(String realNameVerified) {
        this.realNameVerified = realNameVerified;
    }

    public void setTranMobile(String tranMobile) {
        this.tranMobile = tranMobile;
    }

    public void setTransactorName(String transactorName) {
        this.transactorName = transactorName;
    }

    public void setUnifyUserAcc(String unifyUserAcc) {
        this.unifyUserAcc = unifyUserAcc;
    }

    public void setUnifyUserId(String unifyUserId) {
        this.unifyUserId = unifyUserId;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Despite its name it does not trim: it returns true only for null, an empty string or the
     * exact text "null", which is what getString yields for a JSON null, so " " counts as a value
     * and is kept.
     */
    private boolean stringIsNullOrBlank(String str){
        if(str == null){
            return true;
        }
        if(str.length() == 0){
            return true;
        }
        if(str.equals("null")){
            return true;
        }
        return false;
    }

    @Override
    public BaseResp fromJson(String json) {
        // Logs only the reply length; a null json throws NullPointerException here, before any
        // ErrorResp can be built.
        Log.d("GetInfoResp", "reply of " + json.length() + " chars");
        JSONObject jsonObject                = null;
        //JSONObject json 解析
        try {
            jsonObject = new JSONObject(json);
        }catch (JSONException e){
            e.printStackTrace();
        }
        // The parse error is swallowed above, so a null jsonObject is the only sign that the reply
        // was not a JSON object.
        if (jsonObject == null) {
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json格式解析失败，无法转为对象");
            return errorResp;
        }

        try {
            //获取json中的数据
            JSONObject unifyAuthResultJs         = jsonObject.getJSONObject("unify_auth_result");
            // Both nested objects are required; getJSONObject throws if either is missing or not
            // an object, and the catch below turns that into an ErrorResp.
            JSONObject realNameInfoJS            = unifyAuthResultJs.getJSONObject("real_name_info");
            JSONObject unifyUserInfoJs           = unifyAuthResultJs.getJSONObject("unify_user_info");
            //这里作判断
            Boolean isNullexpInfo                = unifyAuthResultJs.isNull("exp_info");

            //真正的参数获取
            String identCertNo                   = (stringIsNullOrBlank(realNameInfoJS.getString("ident_cert_no"))) ? null:realNameInfoJS.getString("ident_cert_no");
            // Each value is read twice, once to test and once to store; a missing key throws and
            // aborts the whole parse, while "" or "null" is stored as null, so user_real_name
            // "null" gives a null userRealName.
            String userRealName                  = (stringIsNullOrBlank(realNameInfoJS.getString("user_real_name"))) ? null:realNameInfoJS.getString("user_real_name");
            String mobile                        = (stringIsNullOrBlank(realNameInfoJS.getString("mobile"))) ? null:realNameInfoJS.getString("mobile");
            String identCertType                 = (stringIsNullOrBlank(realNameInfoJS.getString("ident_cert_type"))) ? null:realNameInfoJS.getString("ident_cert_type");
            String realManVerified               = (stringIsNullOrBlank(unifyUserInfoJs.getString("real_man_verified"))) ? null:unifyUserInfoJs.getString("real_man_verified");
            String realNameVerified              = (stringIsNullOrBlank(unifyUserInfoJs.getString("real_name_verified"))) ? null:unifyUserInfoJs.getString("real_name_verified");
            String unifyUuid                     = (stringIsNullOrBlank(unifyUserInfoJs.getString("unify_uuid"))) ? null:unifyUserInfoJs.getString("unify_uuid");
            // unify_user_acc and user_status are the keys in unify_user_info that may be absent;
            // optString returns "" for a missing key, which the blank check turns into null.
            String unifyUserAcc                  = (stringIsNullOrBlank(unifyUserInfoJs.optString("unify_user_acc"))) ? null:unifyUserInfoJs.optString("unify_user_acc");
            String userType                      = (stringIsNullOrBlank(unifyUserInfoJs.getString("user_type"))) ? null:unifyUserInfoJs.getString("user_type");
            // user_status has three outcomes: missing or JSON null gives "" (not null), "" or the
            // text "null" gives null, and any other value such as "1" is kept as is.
            String userStatus                    = (unifyUserInfoJs.isNull("user_status")) ? "" :(stringIsNullOrBlank(unifyUserInfoJs.getString("user_status"))) ? null:unifyUserInfoJs.getString("user_status");
            //对象赋值
            GetInfoResp getInfoResp = new GetInfoResp();
            getInfoResp.setUnifyUserId(unifyUuid);
            getInfoResp.setUnifyUserAcc(unifyUserAcc);
            getInfoResp.setIdentCertNo(identCertNo);
            getInfoResp.setRealManVerified(realManVerified);
            getInfoResp.setRealNameVerified(realNameVerified);
            getInfoResp.setUserRealName(userRealName);
            getInfoResp.setMobile(mobile);
            getInfoResp.setUserType(userType);
            getInfoResp.setUserStatus(userStatus);
            getInfoResp.setIdentCertType(identCertType);
            // isNull is true both when exp_info is absent and when it is JSON null, and then the
            // transactor fields stay null; when exp_info exists, transactor_name and tran_mobile
            // are both required, and a missing one discards everything already read and yields an
            // ErrorResp.
            if(!isNullexpInfo) {
                //这里是作判断赋值
                JSONObject expInfoJS = unifyAuthResultJs.getJSONObject("exp_info");
                String transactorName = (stringIsNullOrBlank(expInfoJS.getString("transactor_name"))) ? null : expInfoJS.getString("transactor_name");
                String tranMobile = (stringIsNullOrBlank(expInfoJS.getString("tran_mobile"))) ? null : expInfoJS.getString("tran_mobile");
                getInfoResp.setTransactorName(transactorName);
                getInfoResp.setTranMobile(tranMobile);
            }
            return getInfoResp;
        }catch (JSONException e){
            // Every missing key or wrong type in the nested reads ends here; the description
            // carries the parser message, such as the name of the missing key.
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("返回数据格式有误");
            errorResp.setDescription("返回的Json数据内容缺失:"+e.getMessage());
            return errorResp;
        }

    }

}
