/*
 * Applies for a signing certificate through a server in one call, with no queue or bound service.
 * applySignCert checks the phone-state permission, builds a JSON request from the caller's
 * arguments and the device ID, posts it in an Async work step, and reports to the handler in the
 * completion step. A success reaches the handler as a map whose "certInfo" entry holds a JSON
 * string with the certificate serial, owner, DN and base64 certificate.
 */
package com.g4b.g4bidssdk.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.cau.handle.GetSignCertInfoVerifyUtilHandle;
import com.g4b.g4bidssdk.utils.Async;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ToSignUtility{

    /**
     * Wraps the string unparsed, so "abc" becomes {certInfo=abc}.
     */
    static HashMap getCertInfo(String result) {
        HashMap params = new HashMap();
        params.put("certInfo", result);
        return params;
    }


    /**
     * name and the handler are final because the anonymous Async callbacks read them after this
     * method returns.
     */
    public void applySignCert(final Context context, String mobile, final String name, String idcNum, String realManSignature, String timestamp, String encAlgo, String hashAlgo,
                              final GetSignCertInfoVerifyUtilHandle getSignCertInfoVerifyUtilHandle) {
        Log.i("SigCertPki", "getPhoneNum:" + "2222222222222222222222222222222222222 ");
        JSONObject signjson = new JSONObject();
        String timestamp1 = new Date().getTime() + "";
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE this reports Error and returns before any request is sent.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            getSignCertInfoVerifyUtilHandle.Error("获取权限失败");
            return;
        }
        // Read only after the permission check has passed.
        String mobileHwId = telephonyManager.getDeviceId();
        try {
            signjson.put("isKeyPairGenByCa", "false");
            signjson.put("mobile", mobile);
            signjson.put("certAlgoType", encAlgo);
            signjson.put("userRealName", name);
            signjson.put("idcardNu", idcNum);
            signjson.put("signature", realManSignature);
            // The caller's timestamp argument is sent as given.
            signjson.put("timestamp", timestamp);
            signjson.put("mobileHwId", mobileHwId);
            signjson.put("source", "gzsgs");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Async<ToSignUtility, String> async = new Async<>(this);
        async.onProgressing(new Async.Progress<ToSignUtility, String>() {
            @Override
            public String doProgress(ToSignUtility toSignUtility) {
                JSONObject jsonResult = new JSONObject();
                try {
                    //用户实名认证签名信息 预申请证书
                    String response = OkHttpUtils.postString().url(ServerNetAPI.PREAPPLYSIGNCERT).content(signjson.toString()).build().execute().body().string();
                    Log.d("ToSignUtility",response);
                    JSONObject certData = new JSONObject(response);
                    // Any missing key throws JSONException, which is caught below and leaves
                    // jsonResult empty.
                    String certB64 = certData.getString("certB64");
                    String certSN = certData.getString("certSN");
                    String certDN = certData.getString("certDN");
                    String resultCode = certData.getString("resultCode");
                    String resultMsg = certData.getString("msg");
                    // Only resultCode "1" fills the result; other codes leave it empty.
                    if (resultCode.equals("1")) {
                        jsonResult.put("certSN", certSN);
                        jsonResult.put("certOwner", name);
                        jsonResult.put("certDN", certDN);
                        jsonResult.put("certB64", certB64);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty object becomes "{}", the failure value checked in doCompleted.
                String result = jsonResult.toString();
                Log.i("aaa",result);
                return result;
            }
        });
        async.onCompleted(new Async.Completed<ToSignUtility, String>() {
            @Override
            public void doCompleted(ToSignUtility toSignUtility, String result) {
                // For example, a response with resultCode "0" yields "{}" here and ends in Error.
                if(result!=null&& !result.equals("{}")){
                    HashMap params = getCertInfo(result);
                    getSignCertInfoVerifyUtilHandle.Success(params);
                }else {
                    getSignCertInfoVerifyUtilHandle.Error("获取不到证书信息！");
                }
            }
        });
        async.run();


    }

    /**
     * The private constructor lets only code inside ToSignUtility create an instance.
     */
    static class ToSignUtilityParam {
        GetSignCertInfoVerifyUtilHandle getSignCertInfoVerifyUtilHandle;

        private ToSignUtilityParam() {}
    }
}
