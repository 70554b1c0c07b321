/*
 * Runs a real-person identity check on Android and reports the outcome to a handle that G4BIDSCore
 * keeps under the "requestCode" extra. Startup first obtains storage, camera and phone-state
 * permissions, one group per pass, and then asks the server which verification channel to use.
 * Channel "2" registers a broadcast receiver, fetches a cert token on a background thread and
 * opens EntryActivity, whose result comes back through MyReceiver. Channel "1" fetches a liveness
 * license, opens LivenessActivity, and sends the best frame as Base64 to the identity service; on
 * success it starts SendVideoService and, for some request kinds, follows up with a QR login call.
 * Every ending notifies the handle before finish(), because onDestroy removes it from G4BIDSCore.
 */
package com.g4b.g4bidssdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.activities.EntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;

import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.cau.handle.FaceIdentityRespHandle;
import com.g4b.g4bidssdk.cau.handle.FaceIdentityRespHandle2;
import com.g4b.g4bidssdk.cau.handle.RealManChannelRespHandle;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityRequestParam;
import com.g4b.g4bidssdk.cau.model.FaceIdentityRequestParam2;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;
import com.g4b.g4bidssdk.cau.model.RealManChannelRequestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelResp;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle2;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamNet;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.handle.QRCodeFaceLoginRespHandle;
import com.g4b.g4bidssdk.openam.handle.QRCodeWithTicketRespHandle;
import com.g4b.g4bidssdk.openam.model.QRCodeFaceLoginRequestParam;
import com.g4b.g4bidssdk.openam.model.QRCodeFaceLoginResp;
import com.g4b.g4bidssdk.openam.model.QRCodeWithTicketRequestParam;
import com.g4b.g4bidssdk.openam.model.QRCodeWithTicketResp;
import com.g4b.g4bidssdk.server.SendVideoService;
import com.g4b.g4bidssdk.utility.InitUtility;
import com.g4b.g4bidssdk.utils.Base64Util;
import com.megvii.licensemanager.Manager;
import com.megvii.livenesslib.AvcEncoder;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenessdetection.LivenessLicenseManager;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 人脸识别:用来处理人脸信息和人脸识别验证结果
 * 人脸（实人）识别成功面部视频开始上传
 * 人脸识别失败 结束当前activity
 *
 * */

public class FaceVeriyActivity extends BaseActivity {

    public static String TAG = "FaceVeriyActivity";

    /**
     * Static, so the values outlive this activity and other classes can read them; only parserPost
     * writes these three fields, and only after a broadcast result.
     */
    public static String info;
    public static String userinfo;
    public static String verifiedResult;

    public Dialog progressDialog;
    private Bitmap rectBitmap;
    /**
     * Request code 100, passed by both liveness launches and matched in onActivityResult.
     */
    static int PAGE_INTO_LIVENESS = 100;

    private byte[] imageBestData;  // 活体检测成功以后的照片数据
    /**
     * Copied from LivenessActivity.delta after a successful capture and sent with setDelta in both
     * identity requests.
     */
    private String delta;

    /**
     * Set once in the constructor; getRealManChannel calls CauAPI.getInstant() directly instead of
     * using this field.
     */
    CauAPI cauapi;

    //敏感个人信息
    String cardNum = OpenamAPI.idcNum();
    /**
     * These two initializers run when the activity object is built, before init(). Their values
     * feed the FaceIdentityHandle request and parserPost, and they are the fallback in
     * buildAuthRequestContent.
     */
    String cardName = OpenamAPI.realName();
    String mRequestCode;  //实人识别唯一的请求id
    /**
     * Compared after a successful FaceIdentityHandle check: "ac_facedect" triggers qRCodeRequest
     * and "QRCode" triggers acQRCodeWithTicket.
     */
    String mRequestCodes; //用来判断业务  api 的请求
    String mReqsignText; // openam 扫码登入 使用

    /**
     * Filled from ConUtil.getUUIDString just before the license fetch and passed to
     * takeLicenseFromNetwork.
     */
    String uuid;  // 用来授权人脸识别SDK的使用


    /**
     * Codes 8 and 9 tag the camera and phone requests; the storage request uses the literal 12.
     * onRequestPermissionsResult ignores the code.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 8;
    private static final int REQUEST_READ_PHONE_STATE = 9;
    private MyReceiver myReceiver;  //用来接收自定义权威识别的广播

    /**
     * Holds the last parcel read by MyReceiver.
     */
    AuthResultContent authResultContent;
    /**
     * Set from the channel response; "1" selects the liveness path and "2" the broadcast path, and
     * the value is also sent with setSource in both identity requests.
     */
    String source = null;  //实人验证渠道

    private boolean isUserWeijing = false;

    /**
     * Terminal id and key go into the channel, identity and cert-token requests.
     */
    String testterminalId = InitUtility.testterminalId;  //测试终端id
    String testterminalKey = InitUtility.testterminalKey; //测试id密钥

    public FaceVeriyActivity() {
        cauapi = CauAPI.getInstant();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face;
    }

    @Override
    protected void init() {
        // getExtras() returns null when the launching intent has no extras, so the caller must
        // always supply them; "signText" is used only by the QR follow-ups.
        mRequestCode = (String) getIntent().getExtras().get("requestCode");
        mRequestCodes = (String) getIntent().getExtras().get("requestCodes");
        mReqsignText = (String) getIntent().getExtras().get("signText");
        getInStanceProgress(mContext);

        // From here on, every outcome either reaches the server or ends through reportError or
        // finish.
        getRealManChannel(); //获取实人验证渠道
    }

    /**
     * Each pass requests at most one missing permission group and then returns.
     * onRequestPermissionsResult calls this method again after a grant, so the checks repeat until
     * all three pass. With every permission missing, the method runs four times: storage, then
     * camera, then phone, then the network call.
     */
    private void getRealManChannel() {
        //判断sd卡的读写权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Four storage-related permissions are asked together, but only WRITE_EXTERNAL_STORAGE
            // is checked on the next pass.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.UPDATE_DEVICE_STATS}, 12);
        } else {
            // 判断相机权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                // 判断电话权限
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat
                            .requestPermissions(
                                    this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    REQUEST_READ_PHONE_STATE);
                } else {
                    // The server picks the channel for source group "EXTER_REAL_MAN", keyed by the
                    // terminal credentials.
                    RealManChannelRequestParam params = new RealManChannelRequestParam();
                    params.setTerminalId(testterminalId);
                    params.setTerminalKey(testterminalKey);
                    params.setSourceGroup("EXTER_REAL_MAN");
                    CauAPI.getInstant().getRealManChannel(this, params, new RealManChannelRespHandle() {
                        @Override
                        public void onError(ErrorResp error) {
                            // A channel lookup failure shows the server message; reportError also
                            // notifies the handle and finishes.
                            getDisProgress();
                            String msg = error.getMsg();
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            reportError(msg);
                            finish();
                        }

                        @Override
                        public void onSuccess(RealManChannelResp respParam) {
                            source = respParam.getSource();
                            // A source other than "1" or "2" starts neither path, and the activity
                            // stays open.
                            if (source.equals("2")) {
                                // The receiver is registered before the cert-token request, so it
                                // is already listening when the verification app broadcasts its
                                // result.
                                registerMyReceiver();
                                requestCertToken();
                            } else if (source.equals("1")) {
                                netWorkWarranty(); // 人脸识别授权
                            }
                        }
                    });
                }
            }
        }
    }


    public void showErrorMsg(String msg) {
        // Both buttons dismiss and then finish, so either choice ends the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * @Description 开始人脸识别
     */
    public void startFaceVideo() {
        // Opens the liveness screen directly, without the license step that netWorkWarranty runs
        // first.
        startActivityForResult(new Intent(this, LivenessActivity.class), PAGE_INTO_LIVENESS);
    }


    /**
     * The license fetch blocks, so it runs on a new thread, and each result is posted back with
     * runOnUiThread. Only a positive checkCachedLicense() value opens LivenessActivity; zero or a
     * negative value ends in "授权失败！" through reportError.
     */
    final void netWorkWarranty() {
        uuid = ConUtil.getUUIDString(FaceVeriyActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(FaceVeriyActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(FaceVeriyActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                if (licenseManager.checkCachedLicense() > 0) {
                    FaceVeriyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(new Intent(FaceVeriyActivity.this, LivenessActivity.class), PAGE_INTO_LIVENESS);
                        }
                    });
                } else {
                    FaceVeriyActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FaceVeriyActivity.this, "授权失败！", Toast.LENGTH_SHORT).show();
                            reportError("授权失败！");
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode:" + requestCode);
        Log.d(TAG, "resultCode:" + resultCode);
        // Any result other than RESULT_OK for any request, including a user backing out, reports
        // "已取消" and closes the activity.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "resultCode:" + resultCode);
            reportError("已取消");
            getDisProgress();
            finish();
            return;
        }
        Log.d(TAG, "requestCode:" + requestCode);
        // An OK result for any other request code falls through and changes nothing.
        if (requestCode == PAGE_INTO_LIVENESS) {
            String result = data.getStringExtra("result");
            Log.d("FaceVerifyFragment", "chenggong");
            // The liveness screen hands its output back through static fields of LivenessActivity
            // rather than through the intent. A null bitmap skips all further handling.
            rectBitmap = LivenessActivity.bitmap;
            if (rectBitmap != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int livenessResultCode = jsonObject.getInt("resultcode");
                    if (livenessResultCode == R.string.verify_success) {
                        getInStanceProgress(this);
                        // Copied into fields so that toFaceIdentityandBody and
                        // toFaceIdentityandBody2 can read delta later.
                        imageBestData = LivenessActivity.imageBestData;
                        delta = LivenessActivity.delta;
                        //人脸识别成功
                        Log.d("FaceVeriyActivity", "imageBestData:" + imageBestData);
                        String portraitBase64 = Base64Util.encode(imageBestData);

                        Log.i(TAG, "onActivityResult");
                        // The handle type picks the request. FaceIdentityHandle2 takes name and
                        // number from the "idCardName" and "idCardNumber" extras, which shadow the
                        // fields here; any other handle uses the fields from OpenamAPI.
                        if (G4BIDSCore.getHandle(mRequestCode) instanceof FaceIdentityHandle2) {
                            String cardName = (String) getIntent().getExtras().get("idCardName");
                            String cardNum = (String) getIntent().getExtras().get("idCardNumber");
                            Log.d(TAG, "idCardName");
                            Log.d(TAG, "idCardNumber");
                            toFaceIdentityandBody2(cardNum, cardName, portraitBase64, "66");
                        } else {
                            toFaceIdentityandBody(cardNum, cardName, portraitBase64, "66");
                        }

                    } else {
                        // ResultActivity receives the raw result JSON; reportError then tells the
                        // handle "失败" and finishes.
                        ResultActivity.startActivity(this, data.getStringExtra("result"));
                        reportError("失败");
                        finish();
                    }
                } catch (JSONException e) {
                    // A result that is not valid JSON, or has no "resultcode", shows a retake
                    // prompt and finishes without notifying the handle.
                    e.printStackTrace();
                    Toast.makeText(FaceVeriyActivity.this, "请重新拍摄", Toast.LENGTH_SHORT).show();
                    getDisProgress();
                    finish();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the handle from G4BIDSCore's map, which is why every path calls the handle before
        // finish().
        G4BIDSCore.removeHandleFormHashMap(mRequestCode);
    }

    /**
     * 实人验证请求封装
     */
    public void toFaceIdentityandBody(String cardNum, String cardName, String portraitBase64, String type) {
        FaceIdentityRequestParam params = new FaceIdentityRequestParam();
        params.setIdentityNum(cardNum);
        params.setFullName(cardName);
        params.setPortraitBase64(portraitBase64);
        params.setTerminalId(testterminalId);
        params.setTerminalKey(testterminalKey);
        params.setSource(source);
        params.setDelta(delta);
        Log.i(TAG, "toFaceIdentityandBody: " + params.toString());
        cauapi.faceIdentityAndBody(FaceVeriyActivity.this, params, new FaceIdentityRespHandle() {
            @Override
            public void onError(ErrorResp error) {
                ((FaceIdentityHandle) (G4BIDSCore.getHandle(mRequestCode))).Error(error);
                Toast.makeText(FaceVeriyActivity.this, error.getResultCode() + error.getMsg(), Toast.LENGTH_SHORT).show();
                getDisProgress();
                finish();
            }

            @Override
            public void onSuccess(FaceIdentityResp respParam) {

                // Here an auth result code of "0" means verified. Success marks the user as
                // verified, starts SendVideoService, stores the H264 name and path taken from
                // AvcEncoder's static fields, and calls the handle's Success before any QR
                // follow-up.
                if (respParam.getAuthResultCode().equals("0")) {
                    Toast.makeText(FaceVeriyActivity.this, respParam.getMsg() + " " + respParam.getResultCode() + " " + respParam.getAuthResultCode(), Toast.LENGTH_SHORT).show();
                    OpenamStorage.saveRealManVerified("1");
                    Intent intent = new Intent(FaceVeriyActivity.this,
                            SendVideoService.class);
                    startService(intent);
                    OpenamStorage.saveH264FileName(AvcEncoder.name);
                    OpenamStorage.saveH264FilePath(AvcEncoder.path);
                    getDisProgress();
                    ((FaceIdentityHandle) (G4BIDSCore.getHandle(mRequestCode))).Success(respParam);
                    // Both follow-ups send the "signText" extra as auth_id; their callbacks arrive
                    // after finish() below has already run.
                    if (mRequestCodes.equals("ac_facedect")) {
                        qRCodeRequest(mReqsignText);
                    }
                    if (mRequestCodes.equals("QRCode")) {
                        Log.d("faceActivity", "jinruhdsjnsjxxxxx");
                        acQRCodeWithTicket(mReqsignText);
                    }
                } else {
                    // A rejected check notifies the handle through reportError with "市民认证失败！", not
                    // through onError.
                    Toast.makeText(FaceVeriyActivity.this, "市民认证失败！", Toast.LENGTH_SHORT).show();
                    reportError("市民认证失败！");
                    getDisProgress();
                }
                // Runs for both outcomes of onSuccess.
                finish();
            }
        });
    }

    /**
     * Mirrors toFaceIdentityandBody with the Param2, Resp2 and Handle2 types. Any onSuccess counts
     * as verified, with no auth result code check. This path does not save the verified flag and
     * has no QR follow-up.
     */
    public void toFaceIdentityandBody2(String cardNum, String cardName, String portraitBase64, String type) {
        FaceIdentityRequestParam2 params = new FaceIdentityRequestParam2();
        params.setIdentityNum(cardNum);
        params.setFullName(cardName);
        params.setPortraitBase64(portraitBase64);
        params.setTerminalId(testterminalId);
        params.setTerminalKey(testterminalKey);
        params.setSource(source);
        params.setDelta(delta);
        Log.i(TAG, "toFaceIdentityandBody: " + params.toString());
        cauapi.faceIdentityAndBody2(FaceVeriyActivity.this, params, new FaceIdentityRespHandle2() {
            @Override
            public void onError(ErrorResp error) {
                ((FaceIdentityHandle2) (G4BIDSCore.getHandle(mRequestCode))).Error(error);
                Toast.makeText(FaceVeriyActivity.this, error.getResultCode() + error.getMsg(), Toast.LENGTH_SHORT).show();
                getDisProgress();
                finish();
            }

            @Override
            public void onSuccess(FaceIdentityResp2 respParam) {
                Toast.makeText(FaceVeriyActivity.this, "实人认证成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(FaceVeriyActivity.this,
                        SendVideoService.class);
                startService(intent);
                OpenamStorage.saveH264FileName(AvcEncoder.name);
                OpenamStorage.saveH264FilePath(AvcEncoder.path);
                getDisProgress();
                ((FaceIdentityHandle2) (G4BIDSCore.getHandle(mRequestCode))).Success(respParam);
                finish();
            }
        });
    }



    /**
     * 获取certToken
     */
    final void requestCertToken() {
        // getDeviceId needs READ_PHONE_STATE; the permission cascade in getRealManChannel makes
        // sure it is granted before this method runs.
        TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(TELEPHONY_SERVICE);
        String deviceId = tm.getDeviceId();
        final JSONObject json = new JSONObject();
        try {
            json.put("terminalId", testterminalId);
            json.put("terminalKey", testterminalKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());
        headers.put("hardWareId", deviceId);
        headers.put("hardWareType", "1");
        // OkHttp's execute() is synchronous, so the call runs on a new thread; reportError posts
        // itself to the UI thread and can be called from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The JSON body carries terminalId and terminalKey and is posted to
                // ServerNetAPI.GETTOKEN.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
                new MultipartBody.Builder().addFormDataPart("terminalId", testterminalId).addFormDataPart("terminalKey", testterminalKey).build();
                Request.Builder builder = new Request.Builder().url(ServerNetAPI.GETTOKEN).post(body);
                Request request = builder.build();
                try {
                    // 请求certToken
                    String content = OpenamNet.okHttpClient.newCall(request).execute().body().string();
                    Log.d("faceActivity", "请求certToken");


                    JSONObject jsonObject = new JSONObject(content);
                    String resultCode = jsonObject.getString("resultCode");
                    // Here a resultCode of "0" takes the failure path and reports the response's
                    // "error_msg"; any other value reads "cert_token" from the "gaAuthResult"
                    // object.
                    if (resultCode.equals("0")) {
                        String error_msg = jsonObject.getString("error_msg");
                        reportError(error_msg);
                    } else {
                        JSONObject authResult = jsonObject.getJSONObject("gaAuthResult");
                        String certToken = authResult.getString("cert_token");

                        AuthRequestContent requestParams = buildAuthRequestContent(certToken);
                        //启动授权服务
                        Bundle bundle = new Bundle();
                        Log.d("faceActivity", "传参");
                        // The request goes to EntryActivity as Gson JSON under
                        // "authRequestContent"; the outcome returns through the broadcast that
                        // MyReceiver handles.
                        bundle.putString("authRequestContent", new Gson().toJson(requestParams));
                        Intent intent = new Intent(FaceVeriyActivity.this, EntryActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } catch (IOException err) {
                    err.printStackTrace();
                    reportError("失败");
                } catch (JSONException err) {
                    err.printStackTrace();
                    reportError("失败");
                }
            }
        }).start();
    }

    /**
     * The intent extras are used when "idCardName" is non-empty; a null or "" name falls back to
     * both fields. Only the name is tested, so a name extra without a number extra yields a null
     * idNum. Mode is 66, and both ID dates are empty strings.
     */
    final AuthRequestContent buildAuthRequestContent(String certToken) {
        String cardName = (String) getIntent().getExtras().get("idCardName");
        String cardNum = (String) getIntent().getExtras().get("idCardNumber");
        AuthRequestContent authContent = new AuthRequestContent();
        if (TextUtils.isEmpty(cardName)) {
            authContent.setFullName(this.cardName);
            authContent.setIdNum(this.cardNum);
        } else {
            authContent.setFullName(cardName);
            authContent.setIdNum(cardNum);
        }
        authContent.setCertToken(certToken);
        authContent.setMode(Integer.parseInt("66"));
        authContent.setIdStartDate("");
        authContent.setIdEndDate("");
        return authContent;
    }

    final void parserPost(boolean result, String msg) {
        String content = "";
        try {
            if (result) {
                verifiedResult = "实名认证成功";
                StringBuffer sb = new StringBuffer();
                sb.append("C=CN,");
                sb.append("CN=").append(cardName).append(",");
                sb.append("EmailAddress=user@mail.example");

                content = sb.toString().trim();
                userinfo = content;
                Log.d("UploadHelper", "userinfo");

                StringBuffer sb2 = new StringBuffer();
                sb2.append("username=").append(cardName).append(",");
                sb2.append("id_name=").append("身份证").append(",");
                sb2.append("id_no=").append(cardNum).append(",");
                sb2.append("issuer=").append("2");

                content = sb2.toString().trim();
                info = userinfo + "," + content;
                Log.d("UploadHelper", "info");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDisProgress();
                    }
                });

            } else {
                // On failure, userinfo and info keep their earlier values; only verifiedResult
                // changes, and msg is shown as a long toast.
                verifiedResult = "实名认证失败";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getDisProgress();
                        Toast.makeText(FaceVeriyActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //---------------------侦听实人认证结果广播-------------------------
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                authResultContent = (AuthResultContent) bundle.getParcelable("authResultContent");
                Log.d("zaltalor", "authResultContent");
                String strToken = authResultContent.getCertToken();   //验证token
                String strPortrait = "";
                if (!TextUtils.isEmpty(authResultContent.getPortrait())) {
                    strPortrait = authResultContent.getPortrait().substring(0, 40);//部分人像
                }
                int retCode = authResultContent.getRetCode();    //响应码
                String retMsg = authResultContent.getRetMessage(); //响应信息
                Log.d("MyReceiver", "返回码:" + retCode + "\n返回信息:" + retMsg);
                //只根据响应状态判断
                if (retCode == 10000) {
                    parserPost(true, retMsg);
                    if (G4BIDSCore.getHandle(mRequestCode) instanceof FaceIdentityHandle) {
                        ((FaceIdentityHandle) (G4BIDSCore.getHandle(mRequestCode))).Success(new FaceIdentityResp());
                    } else {
                        ((FaceIdentityHandle2) (G4BIDSCore.getHandle(mRequestCode))).Success(new FaceIdentityResp2());
                    }
                } else {
                    parserPost(false, retMsg);
                    ErrorResp error = new ErrorResp();
                    if (G4BIDSCore.getHandle(mRequestCode) instanceof FaceIdentityHandle) {
                        ((FaceIdentityHandle) (G4BIDSCore.getHandle(mRequestCode))).Error(error);
                    } else {
                        ((FaceIdentityHandle2) (G4BIDSCore.getHandle(mRequestCode))).Error(error);
                    }
                }
                // finish() runs only when the broadcast carried extras; a broadcast without extras
                // leaves the activity open.
                finish();
            }
            // Unregisters after the first delivery, with or without extras, so any later broadcast
            // is ignored.
            context.unregisterReceiver(this);
        }
    }

    //注册侦听实人认证结果的广播
    final void registerMyReceiver() {
        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.zaltalor.sdk.android.WIIAUTH");
        filter.addCategory(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 低版本：只收持有本应用签名权限者发出的广播
            registerReceiver(myReceiver, filter, getPackageName() + ".permission.WIIAUTH", null);
        }
    }

    //向调用方回报失败，关闭进度框并结束页面（可在任意线程调用）
    final void reportError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the message is set on the ErrorResp. The handle type is tested as in
                // MyReceiver: anything that is not a FaceIdentityHandle is cast to
                // FaceIdentityHandle2.
                ErrorResp error = new ErrorResp();
                error.setMsg(msg);
                if (G4BIDSCore.getHandle(mRequestCode) instanceof FaceIdentityHandle) {
                    ((FaceIdentityHandle) (G4BIDSCore.getHandle(mRequestCode))).Error(error);
                } else {
                    ((FaceIdentityHandle2) (G4BIDSCore.getHandle(mRequestCode))).Error(error);
                }
                getDisProgress();
                finish();
            }
        });
    }


    /**
     * 扫描登录过程
     *
     * @param signText
     */
    final void acQRCodeWithTicket(final String signText) {
        final JSONObject json = new JSONObject();
        try {
            json.put("result", true);
            json.put("signText", signText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        QRCodeWithTicketRequestParam params = new QRCodeWithTicketRequestParam();
        params.setAuth_id(signText);
        params.setIs_verified("true");
        params.toHeads();
        OpenamAPI.getInstance().acQRCodeWithTicket(mContext,
                params, new QRCodeWithTicketRespHandle() {
                    @Override
                    public void onError(com.g4b.g4bidssdk.openam.model.ErrorResp error) {
                        Log.d(TAG, "失败");
                    }

                    @Override
                    public void onSucc(QRCodeWithTicketResp respParam) {
                        Log.d(TAG, "成功");
                    }
                });
    }

    /**
     * Same request shape as acQRCodeWithTicket, sent to QRCodeLogin; the outcome appears only as a
     * toast.
     */
    final void qRCodeRequest(final String signText) {
        final JSONObject json = new JSONObject();
        try {
            json.put("result", true);
            json.put("uuid", OpenamStorage.readRefreshToken());
            json.put("signText", signText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        QRCodeFaceLoginRequestParam params = new QRCodeFaceLoginRequestParam();
        params.setAuth_id(signText);
        params.setIs_verified("true");
        params.toHeads();
        OpenamAPI.getInstance().QRCodeLogin(mContext, params, new QRCodeFaceLoginRespHandle() {
            @Override
            public void onError(com.g4b.g4bidssdk.openam.model.ErrorResp error) {
                Toast.makeText(FaceVeriyActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSucc(QRCodeFaceLoginResp respParam) {
                Log.d(TAG, "实人登录成功");
                Toast.makeText(FaceVeriyActivity.this, "实人登录成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and an empty array counts as a denial. Any denial
        // reports "权限被拒绝" and closes the activity.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            reportError("权限被拒绝");
            return;
        }
        // After a grant, the cascade runs again and asks for the next missing group. For example,
        // once storage is granted, the next pass finds camera missing and requests it with code 8.
        getRealManChannel();
    }
}
