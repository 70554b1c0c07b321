/*
 * Bridges a WebView page to native identity and signing services: page script calls the
 * @JavascriptInterface methods, which gather the user fields given to the constructor, call a
 * bound service, an SDK routine or an HTTP endpoint, and answer by loading a javascript: URL that
 * calls an ids3rdSDK callback with the caller's result handle. Signing requests are first stored
 * in three static fields, and getG4BPKI_signData reads them, so getCacheMsg or
 * requestSigTokenWithoutPackage has to run before it. Some replies go through mHandler, which acts
 * on message codes 5 and 6, and others are loaded straight from SDK or Async callbacks. A static
 * flag blocks overlapping getSignCertInfo calls until the HTTP request returns.
 */
package com.g4b.g4bidssdk.activity.base;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.activity.WebActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.cau.handle.SaveKvHandle;
import com.g4b.g4bidssdk.cau.model.BridgeG4BIDSAppParam;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.SaveKvParam;
import com.g4b.g4bidssdk.cau.model.SaveKvResp;
import com.g4b.g4bidssdk.handle.DataSignHandler;
import com.g4b.g4bidssdk.handle.RealManVerifyHandle;
import com.g4b.g4bidssdk.utils.AppInstalled;
import com.g4b.g4bidssdk.utils.Async;
import com.g4b.g4bidssdk.utils.RegisterGenerator;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

import com.zhy.http.okhttp.OkHttpUtils;

public class SigCertPki {
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 8;
    private static final String TAG = "SigCertPki";
    private static final int REQUEST_READ_PHONE_STATE = 9;
    Hashtable<String, Object> hashtable = new Hashtable<>();
    /**
     * Used for toasts, system services and the installed-app check; webView receives every script
     * reply built in this class.
     */
    Context context;
    WebView webView;
    String phone;
    String idCardNumber;
    String userName;
    String userMobile;
    String credibleOrgAcc;
    String certInfo = null;

    /**
     * These are static so a request stored by getCacheMsg or requestSigTokenWithoutPackage is
     * still there for getG4BPKI_signData, which takes no arguments. All instances share them, so
     * the most recent store wins.
     */
    public static String staauthzInfo;
    public static String stasigFileInfo;
    public static String staresulthandle1;
    /**
     * Gate for getSignCertInfo: a call clears it when it starts. It is set again when the
     * permission check fails, when the HTTP response arrives, or when the call throws IOException.
     */
    static boolean signCertInfoEnable = true;




    public SigCertPki(Context context, WebView webView, String idCardNumber, String userName, String userMobile, String credibleOrgAcc) {
        this.context = context;
        this.webView = webView;
        this.idCardNumber = idCardNumber;
        this.userName = userName;
        this.userMobile = userMobile;   //电话号码
        this.credibleOrgAcc = credibleOrgAcc;
    }





    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value))
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /**
     * With no Looper argument this Handler binds to the thread that builds this object.
     * JavascriptInterface methods run on a WebView background thread, so posting here moves their
     * WebView and Toast work onto that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 5:
                    // Replies with the phone read by getPhoneNum, status 0 and a bare null
                    // message; msg.obj is the page's result handle.
                    String script = "javascript:ids3rdSDK.getPhoneNumResponse(" + jsString(phone) + ",0," + null + "," + jsString(msg.obj) + ")";
                    webView.loadUrl(script);
                    Toast.makeText(context, phone, Toast.LENGTH_SHORT).show();
                    break;

                case 6:
                    String injection;
                    // getSignCertInfo reaches this case when READ_PHONE_STATE is missing. It
                    // reports success only if certInfo holds a value.
                    if (certInfo != null) {
                        injection = "javascript:ids3rdSDK.getSignCertInfoResponse(" + jsString(certInfo) + ", 0, '获取成功', " + jsString(msg.obj) + ");";
                    } else {
                        injection = "javascript:ids3rdSDK.getSignCertInfoResponse(null,-1,'获取失败!!'," + jsString(msg.obj) + ");";
                        Toast.makeText(context, "获取不到证书信息!", Toast.LENGTH_SHORT).show();
                    }
                    webView.loadUrl(injection);
                    break;
            }
        }
    };

    /**
     * Stores the signing request in the static fields. When the companion app is not installed, it
     * saves user data to a remote key-value cache, puts the returned key on the clipboard and
     * shows the install hint. When the app is installed, it only stores the fields.
     */
    public void getCacheMsg(String sta_authzInfo, String sta_sigFileInfo, String sta_resulthandle1) {
        staauthzInfo = sta_authzInfo;
        stasigFileInfo = sta_sigFileInfo;
        staresulthandle1 = sta_resulthandle1;

        final BridgeG4BIDSAppParam param = new BridgeG4BIDSAppParam();
        param.setAuthzInfo(sta_authzInfo);
        param.setSigFileInfo(sta_sigFileInfo);
        param.setResulthandle1(sta_resulthandle1);
        param.setIdCardNumber(idCardNumber);
        param.setAction("sign");
        Log.d(TAG, "authzInfo: " + sta_authzInfo);
        Log.d(TAG, "sigFileInfo: " + sta_sigFileInfo);
        Log.d(TAG, "resulthandle1: " + sta_resulthandle1);
        Log.i(TAG, "packSigToken: " + param.toJsonQuery().toString());

        String timestamp = "" + new Date().getTime();
        String signature = null;
        try {
            signature = RegisterGenerator.passwordValue(userName, credibleOrgAcc, idCardNumber,
                    userMobile, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean appInstalled = AppInstalled.isAppInstalled(context, "com.g4b.shiminrenzheng");
        Log.d("QRCodeActivity", "b:打开");
        if (!appInstalled) {

            Toast.makeText(context, "缓存信息中", Toast.LENGTH_SHORT).show();

            String value = null;
            String cacheSignature = null;
            // value and cacheSignature are built from this same timestamp. If RegisterGenerator
            // throws, the exception is only printed and the null field is sent as it is.
            String cacheTimestamp = "" + new Date().getTime();
            try {
                value = RegisterGenerator.signText(userName, credibleOrgAcc, idCardNumber, userMobile, cacheTimestamp);
                cacheSignature = RegisterGenerator.passwordValue2(userName, credibleOrgAcc, idCardNumber,
                        userMobile, cacheTimestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            SaveKvParam saveKvParam = new SaveKvParam();
            saveKvParam.setSource("gzsgs");
            saveKvParam.setValue(value);
            saveKvParam.setSignature(cacheSignature);

            // the clipboard payload carries the cache key and the first timestamp, not the user's
            // data or signature (the cache holds them under the key)
            final String finalTimestamp = timestamp;
            CauAPI.getInstant().saveKv(context, saveKvParam, new SaveKvHandle() {
                @Override
                public void onError(ErrorResp errorResp) {
                    Log.d(TAG, "缓存失败");
                    Toast.makeText(context, "缓存失败", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(SaveKvResp result) {
                    Log.d(TAG, "缓存成功");
                    Toast.makeText(context, "缓存成功", Toast.LENGTH_SHORT).show();
                    // Only resultCode "1" carries a usable key. Any other code gets the failure
                    // toast after the success toast already shown.
                    if (result.getResultCode().equals("1")) {
                        String key = result.getKey();
                        // The clipboard text is the prefix followed by this object, which has the
                        // fields key, Json, credibleOrgAcc and timstamp.
                        JSONObject cacheJson = new JSONObject();
                        try {
                            cacheJson.put("key", key);
                            cacheJson.put("Json", param.toJsonQuery());
                            cacheJson.put("credibleOrgAcc", credibleOrgAcc);
                            cacheJson.put("timstamp", finalTimestamp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsonSign = cacheJson.toString();
                        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("keyValue", "sdk缓存key:" + jsonSign));
                        // Runs only after the clipboard already holds the key.
                        AppInstalled.showAppInstalledHint(context);
                    }else {
                        Toast.makeText(context, "缓存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    /**
     * Signs the stored request on this device with RSA and SHA1 and reports the result through
     * requestSigTokenResponse. The static fields are null until getCacheMsg or
     * requestSigTokenWithoutPackage has run. Unlike the other signatures in this class, this one
     * uses empty strings for the organisation account and the mobile.
     */
    @JavascriptInterface
    public void getG4BPKI_signData() {


        String signature = null;
        String timestamp = "" + new Date().getTime();
        try {
            signature = RegisterGenerator.passwordValue(userName, "", idCardNumber, "", timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // the same request that the companion app signs through SignFile2
        BridgeG4BIDSAppParam param = new BridgeG4BIDSAppParam();
        param.setAuthzInfo(staauthzInfo);
        param.setSigFileInfo(stasigFileInfo);
        param.setResulthandle1(staresulthandle1);
        param.setIdCardNumber(idCardNumber);
        param.setAction("sign");
        // The request JSON is passed as bytes in the platform default charset.
        G4BIDSCore.G4BPKI_signData(context, param.toJsonQuery().toString().getBytes(), "RSA", "SHA1", new DataSignHandler() {
            @Override
            public void onError(String data) {
                // The status is quoted as a string ('-1' here, '0' on success). The handle comes
                // from the static field, so the reply goes to the most recently stored request.
                String msg = String.format("javascript:ids3rdSDK.requestSigTokenResponse(%s, '%d', '%s', %s);", jsString(data), -1, "签名失败", jsString(staresulthandle1));
                Toast.makeText(context, "签名失败", Toast.LENGTH_SHORT).show();
                webView.loadUrl(msg);
            }

            @Override
            public void onSuccess(String data) {
                String msg = String.format("javascript:ids3rdSDK.requestSigTokenResponse(%s, '%d', '%s', %s);", jsString(data), 0, "签名成功", jsString(staresulthandle1));
                Toast.makeText(context, "签名成功", Toast.LENGTH_SHORT).show();
                webView.loadUrl(msg);
            }
        }, userName, idCardNumber, signature, timestamp);

    }

    /**
     * Reads the phone number from the bound WebActivity service on the calling thread, then posts
     * code 5 so mHandler sends the reply and toast. If the remote call throws, phone keeps its
     * earlier value, which is null on the first call.
     */
    @JavascriptInterface
    public void getPhoneNum(String resultHandleId) {
        Log.i(TAG, "getPhoneNum:111111111111111111111111111111111111111111111111 ");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idCardNumber", idCardNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            phone = WebActivity.mService.getPhone();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The message carries the result handle so the handler can address the reply.
        Message message = new Message();
        message.what = 5;
        message.obj = resultHandleId;
        mHandler.sendMessage(message);
    }

    /**
     * Asks PREAPPLYSIGNCERT for a signing certificate using the user's name, ID number, mobile and
     * device ID, then replies through getSignCertInfoResponse. A call made while the gate is
     * closed returns at once and sends no reply.
     */
    @JavascriptInterface
    public void getSignCertInfo(final String resultHandleId) {
        if (!signCertInfoEnable){
            return;
        }
        Log.d(TAG, "=============================================>signCertInfoEnable:"+signCertInfoEnable);
        signCertInfoEnable =false;
        Log.i(TAG, "getPhoneNum:2222222222222222222222222222222222222 ");

        JSONObject jsonObject = new JSONObject();

        long tsLong = new Date().getTime();

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //检查权限
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            signCertInfoEnable = true;
            mHandler.obtainMessage(6, resultHandleId).sendToTarget();
            return;
        }
        String deviceId = telephonyManager.getDeviceId();

        String signature = null;
        try {
            jsonObject.put("isKeyPairGenByCa", "false");
            jsonObject.put("mobile", userMobile);
            jsonObject.put("certAlgoType", "RSA");
            jsonObject.put("userRealName", userName);
            jsonObject.put("idcardNu", idCardNumber);
            // The signature covers the name, ID number, mobile, device ID and tsLong, the same
            // millisecond value sent as timestamp, so both must come from the same reading.
            signature = RegisterGenerator.passwordValue1(userName, idCardNumber, userMobile, deviceId, String.valueOf(tsLong));
            jsonObject.put("signature", signature);
            jsonObject.put("timestamp", String.valueOf(tsLong));
            jsonObject.put("mobileHwId", deviceId);
            jsonObject.put("source", "gzsgs");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final JSONObject mJson = jsonObject;
        // The request runs in doProgress, and the string it returns reaches doCompleted as sign.
        new Async<>(this)
                .onProgressing(new Async.Progress<SigCertPki, String>() {
                    @Override
                    public String doProgress(SigCertPki mbWeb) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            Response response = OkHttpUtils.postString().url(ServerNetAPI.PREAPPLYSIGNCERT)
                                    .content(mJson.toString())//设置主体
                                    .build().execute();
                            // The gate reopens as soon as a response arrives, before the body is
                            // parsed.
                            signCertInfoEnable = true;
                            Log.d(TAG, "=============================================>Callback signCertInfoEnable:"+signCertInfoEnable);
                            String strReturnObject = response.body().string();
                            JSONObject resultJson = new JSONObject(strReturnObject);
                            // getString throws JSONException if any of these five fields is
                            // missing. The result object then stays empty.
                            String certB64 = resultJson.getString("certB64");
                            String certSN = resultJson.getString("certSN");
                            String certDN = resultJson.getString("certDN");
                            String resultCode = resultJson.getString("resultCode");
                            String msg = resultJson.getString("msg");
                            // Only resultCode "1" fills the object. Otherwise it serialises to
                            // "{}", which doCompleted treats as failure.
                            if (resultCode.equals("1")) {
                                jsonObject.put("certSN", certSN);
                                jsonObject.put("certOwner", userName);
                                jsonObject.put("certDN", certDN);
                                jsonObject.put("certB64", certB64);
                            }
                        } catch (IOException e) {
                            signCertInfoEnable = true;
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String jsonSign = jsonObject.toString();
                        Log.i("aaa", jsonSign);
                        return jsonSign;
                    }
                })
                .onCompleted(new Async.Completed<SigCertPki, String>() {
                    @Override
                    public void doCompleted(SigCertPki mbWeb, String sign) {
                        String injection;
                        // Both a refused request and an unparsed reply produce "{}", so both take
                        // the failure branch.
                        if (sign != null && !sign.equals("{}")) {
                            injection = "javascript:ids3rdSDK.getSignCertInfoResponse(" + jsString(sign) + ", 0, '获取成功', "
                                    + jsString(resultHandleId) + ");";
                        } else {
                            injection = "javascript:ids3rdSDK.getSignCertInfoResponse(null,-1,'获取失败!!',"
                                    + jsString(resultHandleId) + ");";
                            Toast.makeText(context, "获取不到证书信息!", Toast.LENGTH_SHORT).show();
                        }
                        webView.loadUrl(injection);
                    }
                })
                .run();
    }

    /**
     * Verifies the name and ID number passed by the page, which shadow the constructor's userName.
     * It reports true with status 0, or false with status -1, along with the data the service
     * returns.
     */
    @JavascriptInterface
    public void realManVerify(final String userName, String idCardNo, final String resultHandleId) {
        G4BIDSCore.G4BUntify_realManVerify(userName, idCardNo, new RealManVerifyHandle() {
            @Override
            public void Error(String data) {
                Log.d(TAG, data);
                // The boolean and the status are embedded as quoted strings, e.g.
                // realManVerifyResponse('true', '0', "data", "handle").
                String format = "javascript:ids3rdSDK.realManVerifyResponse('%b', '%d', %s, %s);";

                String msg = String.format(format, false, -1, jsString(data), jsString(resultHandleId));
                webView.loadUrl(msg);
            }

            @Override
            public void Success(String data) {
                Log.d(TAG, data);
                String format = "javascript:ids3rdSDK.realManVerifyResponse('%b', '%d', %s, %s);";

                String msg = String.format(format, true, 0, jsString(data), jsString(resultHandleId));
                webView.loadUrl(msg);
            }
        });
    }

    /**
     * Stores the request statically. If the companion app is installed, it signs through
     * SignFile2; otherwise it falls back to getG4BPKI_signData, which reads the fields just
     * stored.
     */
    @JavascriptInterface
    public void requestSigTokenWithoutPackage(String sta_authzInfo, String sta_sigFileInfo, String sta_resulthandle1) {

        // These writes must come before the fallback call, because getG4BPKI_signData reads only
        // the static fields; this.staauthzInfo is still the static field.
        this.staauthzInfo = sta_authzInfo;
        stasigFileInfo = sta_sigFileInfo;
        this.staresulthandle1 = sta_resulthandle1;

        final BridgeG4BIDSAppParam param = new BridgeG4BIDSAppParam();
        param.setAuthzInfo(sta_authzInfo);
        param.setSigFileInfo(sta_sigFileInfo);
        param.setResulthandle1(sta_resulthandle1);
        param.setIdCardNumber(idCardNumber);
        param.setAction("sign");
        Log.d(TAG, "authzInfo: " + sta_authzInfo);
        Log.d(TAG, "sigFileInfo: " + sta_sigFileInfo);
        Log.d(TAG, "resulthandle1: " + sta_resulthandle1);
        Log.i(TAG, "packSigToken: " + param.toJsonQuery().toString());

        String timestamp = "" + new Date().getTime();
        String signature = null;
        try {
            signature = RegisterGenerator.passwordValue(userName, credibleOrgAcc, idCardNumber,
                    userMobile, timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean appInstalled = AppInstalled.isAppInstalled(context, "com.g4b.shiminrenzheng");
        Log.d("QRCodeActivity", "b:打开");
        if (appInstalled) {
            try {
                // The signature sent with the request covers the name, organisation account, ID
                // number and mobile, with the same timestamp passed beside it. No reply goes to
                // the page from this branch.
                WebActivity.mService.SignFile2(param.toJsonQuery().toString(), idCardNumber, userName, userMobile, credibleOrgAcc,signature,timestamp);
                Log.i(TAG, "SignFile: " + null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Returning here keeps the local signing fallback from also running.
            return;
        }
        getG4BPKI_signData();
    }
}
