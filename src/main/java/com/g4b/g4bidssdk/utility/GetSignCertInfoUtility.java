/*
 * Gets signing-certificate information for a caller, either by reading it from a bound remote
 * service or by posting a pre-application request to a server. Every request is first added to a
 * static queue shared by all instances. getSignCertInfo binds the service when the static service
 * reference is null, and otherwise handles the request at once. When the connection arrives, the
 * callback is registered and each queued request is handled. Results reach the caller's handler as
 * a map with one "certInfo" entry, and each report from the remote service resolves the oldest
 * queued request.
 */
package com.g4b.g4bidssdk.utility;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.cau.handle.GetSignCertInfoVerifyUtilHandle;
import com.g4b.g4bidssdk.utils.AppInstalled;
import com.g4b.g4bidssdk.utils.Async;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSignCertInfoUtility {
    public static Context context;
    /**
     * Queue kept in arrival order: an entry leaves when its certificate is applied for, when it is
     * read directly, when binding fails, or when serviceCallback resolves the head.
     */
    private static ArrayList<GetSignCertInfoParam> getSignCertInfoParamList = new ArrayList<>();
    public static String TAG = "DataSignUtility";
    /**
     * Null until onServiceConnected and reset by the death or disconnect callbacks;
     * getSignCertInfo uses this null check to decide whether to bind.
     */
    static Bridge3appInterface getSignCertInfoService;

    //签名回调
    static ITaskCallback serviceCallback = new ITaskCallback.Stub() {
        // bizData must be JSON with string "code" and "msg" keys; malformed JSON or a missing key
        // is only printed, so no queued request is resolved.
        @Override
        public void actionPerformed(String bizData) throws RemoteException {
            Log.i(TAG, "回调数据------------" + bizData);
            try {
                JSONObject json = new JSONObject(bizData);
                signCallback(json.getString("code"), json.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Each instance has its own connection object, but all of them write the one static service
     * reference.
     */
    private ServiceConnection serviceConn = new ServiceConnection() {
        @Override

        public void onBindingDied(ComponentName name) {
            Log.i(TAG, "服务死了");
            // Clearing the reference makes the next getSignCertInfo call bind again.
            getSignCertInfoService = null;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "服务器连接上了");
            getSignCertInfoService = Bridge3appInterface.Stub.asInterface(service);
            try {
                // Registering before startSignQueue lets reports produced while the queue is
                // handled reach serviceCallback; if registration throws, the queue is still
                // started.
                getSignCertInfoService.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            startSignQueue();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "服务器连接不上");
            getSignCertInfoService = null;
        }
    };

    /**
     * Wraps the raw string without parsing it, so "abc" becomes {certInfo=abc}.
     */
    static HashMap getCertInfo(String result) {
        HashMap params = new HashMap();
        params.put("certInfo", result);
        return params;
    }

    /**
     * The head of the queue is always the one resolved, whichever request the report belongs to.
     * Codes other than "0" and "1", or a null handler, drop the entry with no handler call.
     */
    static void signCallback(String code, String msg) {
        if (getSignCertInfoParamList.size() == 0) return;
        GetSignCertInfoParam param = getSignCertInfoParamList.get(0);
        getSignCertInfoParamList.remove(param);

        if (param.getSignCertInfoHandler == null) return;

        //签名失败
        if (code.equals("0")) {
            param.getSignCertInfoHandler.Error(msg);
            return;
        }
        //签名成功
        if (code.equals("1")) {
            HashMap params = getCertInfo(msg);
            param.getSignCertInfoHandler.Success(params);
        }
    }

    /**
     * Every queued entry is started, since all may have been added while the service was binding.
     */
    final void startSignQueue() {
        if (getSignCertInfoParamList.size() == 0) return;

        // Iterates over a copy because toGetSignCertInfo removes entries, and removing from the
        // list being iterated would throw ConcurrentModificationException.
        for (GetSignCertInfoParam param : new ArrayList<>(getSignCertInfoParamList)) {
            toGetSignCertInfo(param);
        }
    }

    /**
     * A non-empty idcNum means a new certificate is applied for through the server. An empty
     * idcNum means the existing certificate is read from the bound service. idcNum must not be
     * null. A request leaves the queue once it is applied for or its certificate is read.
     */
    private void toGetSignCertInfo(GetSignCertInfoParam param) {
        //需要申请证书
        if (!param.idcNum.equals("")) {
            // Removed before the server request, so a later service report can never resolve this
            // entry.
            getSignCertInfoParamList.remove(param);
            applySignCert(param);
            return;
        }

        //直接获取证书
        try {
            String certInfo = getSignCertInfoService.getCertInfo();
            // A null answer leaves the request queued, where a later serviceCallback report or
            // startSignQueue run can resolve it; a RemoteException below also leaves it queued.
            if (certInfo == null) return;
            getSignCertInfoParamList.remove(param);
            HashMap params = getCertInfo(certInfo);
            param.getSignCertInfoHandler.Success(params);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the request body from the queued parameters plus the device ID, posts it in the Async
     * work step, and reports to the handler in the completion step.
     */
    public void applySignCert(final GetSignCertInfoParam param){
        Log.i("SigCertPki", "getPhoneNum:" + "2222222222222222222222222222222222222 ");
        JSONObject signjson = new JSONObject();
        String timestamp = new Date().getTime() + "";
        TelephonyManager telephonyManager = (TelephonyManager) param.context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE this reports Error and returns before any request is sent.
        if (ActivityCompat.checkSelfPermission(param.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            param.getSignCertInfoHandler.Error("获取权限失败");
            return;
        }
        // Read only after the permission check has passed.
        String mobileHwId = telephonyManager.getDeviceId();
        try {
            signjson.put("isKeyPairGenByCa", "false");
            signjson.put("mobile", param.mobile);
            signjson.put("certAlgoType", param.encAlgo);
            signjson.put("userRealName", param.name);
            signjson.put("idcardNu", param.idcNum);
            signjson.put("signature", param.realManSignature);
            // The caller's timestamp is sent as given.
            signjson.put("timestamp", param.timestamp);
            signjson.put("mobileHwId", mobileHwId);
            signjson.put("source", "gzsgs");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The String returned by doProgress is the result handed to doCompleted, as the Async type
        // parameters pair them.
        Async<GetSignCertInfoUtility, String> async = new Async<>(this);
        async.onProgressing(new Async.Progress<GetSignCertInfoUtility, String>() {
            @Override
            public String doProgress(GetSignCertInfoUtility getSignCertInfoUtility) {
                JSONObject jsonResult = new JSONObject();
                try {
                    //用户实名认证签名信息 预申请证书
                    String response = OkHttpUtils.postString().url(ServerNetAPI.PREAPPLYSIGNCERT).content(signjson.toString()).build().execute().body().string();
                    Log.d(TAG, response);
                    JSONObject certData = new JSONObject(response);
                    // getString throws if any of these keys is absent, so a response without
                    // certificate fields ends in the catch with jsonResult still empty.
                    String certB64 = certData.getString("certB64");
                    String certSN = certData.getString("certSN");
                    String certDN = certData.getString("certDN");
                    String resultCode = certData.getString("resultCode");
                    String resultMsg = certData.getString("msg");
                    // Only resultCode "1" fills the result; any other code leaves it empty.
                    if (resultCode.equals("1")) {
                        jsonResult.put("certSN", certSN);
                        jsonResult.put("certOwner", param.name);
                        jsonResult.put("certDN", certDN);
                        jsonResult.put("certB64", certB64);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty JSONObject serializes to "{}", which doCompleted treats as failure.
                String result = jsonResult.toString();
                Log.i("aaa", result);
                return result;
            }
        });
        async.onCompleted(new Async.Completed<GetSignCertInfoUtility, String>() {
            @Override
            public void doCompleted(GetSignCertInfoUtility getSignCertInfo, String result) {
                // A success gives a JSON string with certSN, certOwner, certDN and certB64 wrapped
                // under "certInfo"; an empty result or any caught exception gives "{}" and Error.
                if (result != null && !result.equals("{}")) {
                    HashMap params = getCertInfo(result);
                    param.getSignCertInfoHandler.Success(params);
                } else {
                    param.getSignCertInfoHandler.Error("获取不到证书信息！");
                }
            }
        });
        async.run();


    }

    /**
     * Packs the arguments into a param, queues it, and then either binds the service or handles
     * the request directly.
     */
    public void getSignCertInfo(Context context, String mobile, String name, String idcNum, String realManSignature, String timestamp, String encAlgo, String hashAlgo,
                                  GetSignCertInfoVerifyUtilHandle getSignCertInfoHandler) {

        GetSignCertInfoParam param = new GetSignCertInfoParam();
        param.context = context;
        param.mobile = mobile;
        param.name = name;
        param.idcNum = idcNum;
        param.realManSignature = realManSignature;
        param.timestamp = timestamp;
        param.encAlgo = encAlgo;
        param.hashAlgo = hashAlgo;
        param.getSignCertInfoHandler = getSignCertInfoHandler;
        // Adding before binding lets onServiceConnected find this request in the queue.
        getSignCertInfoParamList.add(param);

        //如果服务未连接，先绑定服务
        if (getSignCertInfoService == null) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent("com.g4b.shiminrenzheng.server.DataSignService");
            // setPackage makes the intent explicit, which bindService requires from Android 5.0
            // on.
            intent.setPackage("com.g4b.shiminrenzheng");
            intent.putExtras(bundle);
            //如果绑定成功，对应的签名方法里会做签名
            if (true == context.getApplicationContext().bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
                return;
            }
            //如果是包没安装的话提示安装包
            if (AppInstalled.isAppInstalled(context, "com.g4b.shiminrenzheng")) {
                AppInstalled.ifBindSuccess(context);
                Toast.makeText(context, "请去设置中选择市民证书打开关联启动权限!", Toast.LENGTH_SHORT).show();
            } else {
                AppInstalled.showAppInstalledHint(context);
            }
            // Removed so that a later connection does not handle a request already reported as
            // failed.
            getSignCertInfoParamList.remove(param);
            getSignCertInfoHandler.Error("获取不到证书信息！");
            return;
        }
        // The service is already bound, so the request is handled right away on the calling
        // thread.
        toGetSignCertInfo(param);
    }

    /**
     * Holds one request's arguments; its fields are package-private and filled only by
     * getSignCertInfo.
     */
    public static class GetSignCertInfoParam {
        Context context;
        String mobile;
        String name;
        /**
         * Chooses the path in toGetSignCertInfo and must be non-null there.
         */
        String idcNum;
        String realManSignature;
        String timestamp;
        String encAlgo;
        String hashAlgo;
        GetSignCertInfoVerifyUtilHandle getSignCertInfoHandler;
    }
}
