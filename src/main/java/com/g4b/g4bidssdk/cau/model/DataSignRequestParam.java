/*
 * Holds the inputs of a data-signing request and turns them into an empty header map and a flat
 * JSON body. Callers fill the public fields or setters, then toHeads and toJsonQuery are read to
 * build the call. Nothing in this class checks or transforms the stored values.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSignRequestParam extends BaseRequestParam {

    /**
     * Log tag, used only by the failure branch of toJsonQuery.
     */
    private static final String TAG ="DataSignRequestParam" ;
    public String signCertPinHash;  //证书摘要信息
    public String srcData;          //文件流
    public String IDType;           //身份类型
    public String IDNum;            //身份证号码
    public String deviceId;         //设备分配的标识ID
    public String certSN;           //证书序列号

    public String getSignCertPinHash() {
        return signCertPinHash;
    }

    public String getSrcData() {
        return srcData;
    }

    public String getIDType() {
        return IDType;
    }

    public String getIDNum() {
        return IDNum;
    }

    public String getDeviceId() { return deviceId; }

    public String getCertSN() {
        return certSN;
    }


    public void setSignCertPinHash(String signCertPinHash) {
        this.signCertPinHash = signCertPinHash;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }

    public void setIDType(String IDType) {
        this.IDType = IDType;
    }

    public void setIDNum(String IDNum) {
        this.IDNum = IDNum;
    }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }



    @Override
    public HashMap<String, String> toHeads() {
        HashMap<String, String> headers = new HashMap<>();
        return headers;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject param = new JSONObject();
        try {
            param.put("signCertPinHash", getSignCertPinHash());
            param.put("srcData", getSrcData());
            param.put("IDNum", getIDNum());
            param.put("IDType", getIDType());
            param.put("deviceId", getDeviceId());
            param.put("certSN", getCertSN());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return param;
    }

}
