/*
 * Runs a real-person identity check and reports its outcome to the handle registered under the
 * caller's requestCode. On start it asks for storage, camera and phone-state permissions one group
 * at a time. It then picks one of two channels from configuration or from the server. Channel "1"
 * fetches a liveness license, runs LivenessActivity and sends the best face frame with the ID card
 * data for comparison. Channel "2" fetches a cert token, hands it to EntryActivity and waits for
 * the result broadcast in MyReceiver. Each path ends by calling Success or Error on the handle and
 * finishing the activity.
 */
package com.g4b.g4bidssdk.activity;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.widget.Toast;

import cn.zaltalor.sdk.wiiauth.activities.EntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.g4b.g4bidssdk.cau.handle.FaceIdentityRespHandle2;
import com.g4b.g4bidssdk.cau.handle.RealManChannelRespHandle;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityRequestParam3;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;
import com.g4b.g4bidssdk.cau.model.RealManChannelResp;
import com.g4b.g4bidssdk.cau.model.RealManChannelTokenRequestParam;
import com.g4b.g4bidssdk.handle.RealManVerifyHandle;
import com.g4b.g4bidssdk.openam.OpenamNet;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.server.SendVideoService;
import com.g4b.g4bidssdk.utility.InitUtility;
import com.g4b.g4bidssdk.utils.Base64Util;
import com.google.gson.Gson;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.AvcEncoder;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Results never return to the caller directly; every outcome goes through
 * G4BIDSCore.getHandle(mRequestCode), so mRequestCode must be set in init before any path can
 * finish.
 */
public class RealManTokenActivity extends BaseActivity {

    public static String TAG = "RealManActivity";
    public static String info = null;
    public static String userinfo = null;
    public static String verifiedResult = null;
    /**
     * Best face frame copied from LivenessActivity's static field after a successful liveness run;
     * it is Base64-encoded before upload.
     */
    private byte[] imageBestData;
    private Bitmap rectBitmap;
    /**
     * Liveness delta from LivenessActivity, set in onActivityResult and read later by
     * toFaceIdentityandBody, so it must be set before the comparison call.
     */
    private String delta;
    /**
     * Key used to look up the caller's RealManVerifyHandle; read from the "requestCode" intent
     * extra.
     */
    String mRequestCode;
    /**
     * Request code passed to startActivityForResult for LivenessActivity and matched in
     * onActivityResult.
     */
    static int PAGE_INTO_LIVENESS = 100;
    private final static int MY_PERMISSIONS_REQUEST_CAMERA = 8;
    private final static int REQUEST_READ_PHONE_STATE = 9;
    CauAPI cauapi = CauAPI.getInstant();
    private String testterminalId = InitUtility.testterminalId;
    private String testterminalKey = InitUtility.testterminalKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face;
    }

    @Override
    protected void init() {
        // The intent must carry extras; getExtras() returning null here would throw before any
        // handle could be told.
        mRequestCode = (String) getIntent().getExtras().get("requestCode");
        getInStanceProgress(mContext);
        getRealManChannel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode:" + requestCode);
        Log.d(TAG, "resultCode:" + resultCode);
        // Any non-OK result, whatever the request code, is reported as a cancel in the else
        // branch.
        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "requestCode:" + requestCode);
            if (requestCode == PAGE_INTO_LIVENESS) {
                String result = data.getStringExtra("result");
                Log.d("FaceVerifyFragment", "chenggong");
                // The liveness screen hands its data back through static fields; if the bitmap is
                // null, nothing is reported and the activity stays open.
                rectBitmap = LivenessActivity.bitmap;
                if (rectBitmap != null) {
                    JSONObject resultJson = null;
                    try {
                        resultJson = new JSONObject(result);
                        int resultcode = resultJson.getInt("resultcode");
                        // The "resultcode" value in the returned JSON is compared with the
                        // resource id R.string.verify_success, not with a string's text.
                        if (resultcode == R.string.verify_success) {
                            getInStanceProgress(this);
                            imageBestData = LivenessActivity.imageBestData;
                            delta = LivenessActivity.delta;
                            Log.d("FaceVeriyActivity", "imageBestData:" + imageBestData);
                            String image_best = Base64Util.encode(imageBestData);
                            String name = (String) getIntent().getExtras().get("idCardName");
                            String sfz = (String) getIntent().getExtras().get("idCardNumber");
                            Log.d(TAG, "idCardName");
                            Log.d(TAG, "idCardNumber");
                            // Name and ID number come from the launching intent's "idCardName" and
                            // "idCardNumber" extras. The Base64 frame and the delta field complete
                            // the comparison request.
                            toFaceIdentityandBody(sfz, name, image_best, "66");
                        } else {
                            // A failed liveness check shows ResultActivity with the raw result
                            // JSON, then reports failure.
                            ResultActivity.startActivity(this, data.getStringExtra("result"));
                            ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Error("失败");
                            finish();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Error("请重新拍摄");
                        getDisProgress();
                        finish();
                    }
                }
            }
        } else {
            Log.d(TAG, "resultCode:" + resultCode);
            ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Error("已取消");
            getDisProgress();
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    AuthResultContent authResultContent;
    private RealManTokenActivity.MyReceiver myReceiver;
    /**
     * Set on the background thread in requestCertToken and read on the main thread in MyReceiver.
     * Being volatile lets the receiver see the latest token.
     */
    private volatile String requestedCertToken;

    /**
     * Receives the channel-2 verification result. Success needs retCode 10000 and a cert token
     * equal to the one this activity requested, so a result for another token counts as failure.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                //获取跳转到第三方App携带的信息对象
                authResultContent = bundle.getParcelable("authResultContent");
                Log.d("zaltalor", "authResultContent");
                // authResultContent is also kept in the activity field; a bundle without it makes
                // this call throw.
                String certToken = authResultContent.getCertToken();
                String portrait = TextUtils.isEmpty(authResultContent.getPortrait()) ? "" : authResultContent.getPortrait().substring(0, 40);
                int retCode = authResultContent.getRetCode();
                Log.d("MyReceiver", "返回码:" + retCode + "\n返回信息:" + authResultContent.getRetMessage());
                if (retCode == 10000 && certToken != null && certToken.equals(requestedCertToken)) {
                    ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Success("成功");
                } else {
                    ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Error("失败");
                }
                // Only a broadcast with extras finishes the page; one without extras just
                // unregisters the receiver.
                finish();
            }
            // Unregisters after the first delivery, with or without extras, so at most one
            // broadcast is handled per registration.
            context.unregisterReceiver(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked. An empty array, which happens when the
        // request is interrupted, is treated as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            reportError("权限被拒绝");
            return;
        }
        // Rerunning getRealManChannel rechecks all groups from the start, so the next missing
        // group is requested. For example, with storage granted and camera missing, camera is
        // asked with code 8, then phone state with code 9, and only then is the channel chosen.
        getRealManChannel();
    }

    /**
     * 向调用方回报失败，关闭进度框并结束页面（可在任意线程调用）
     */
    void reportError(final String msg) {
        // Posts to the main thread so background network callbacks can report failure, dismiss the
        // progress dialog and finish safely.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Error(msg);
                getDisProgress();
                finish();
            }
        });
    }

    /**
     * Either requests the first missing permission group and returns, or, with all granted, starts
     * exactly one verification channel.
     */
    private void getRealManChannel() {
        String[] permissions;
        int requestCode;
        // Storage is checked first, with request code 12, then camera, then phone state. Only one
        // group is requested per call.
        if (ContextCompat.checkSelfPermission(RealManTokenActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.UPDATE_DEVICE_STATS};
            requestCode = 12;
        } else if (ContextCompat.checkSelfPermission(RealManTokenActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{Manifest.permission.CAMERA};
            requestCode = MY_PERMISSIONS_REQUEST_CAMERA;
        } else if (ContextCompat.checkSelfPermission(RealManTokenActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
            requestCode = REQUEST_READ_PHONE_STATE;
        } else {
            // A non-empty configured channel of "1" or "2" skips the server lookup. Any other
            // configured value falls through to asking the server.
            if (!TextUtils.isEmpty(G4BIDSConfig.getGetRealVerifyChanel())) {
                if (G4BIDSConfig.getGetRealVerifyChanel().equals("1")) {
                    netWorkWarranty();
                    return;
                } else if (G4BIDSConfig.getGetRealVerifyChanel().equals("2")) {
                    registerMyReceiver();
                    requestCertToken();
                    return;
                }
            }
            // Asks the server which channel to use for source group "EXTER_REAL_MAN". Only sources
            // "2" and "1" start a flow.
            RealManChannelTokenRequestParam param = new RealManChannelTokenRequestParam();
            param.setSourceGroup("EXTER_REAL_MAN");
            CauAPI.getInstant().getRealManTokenChannel(this, param, new RealManChannelRespHandle() {
                @Override
                public void onSuccess(RealManChannelResp result) {
                    source = result.getSource();
                    if (source.equals("2")) {
                        // The receiver is registered before the token request starts, so the
                        // result broadcast from EntryActivity cannot arrive unheard.
                        registerMyReceiver();
                        requestCertToken();
                    } else if (source.equals("1")) {
                        netWorkWarranty();
                    }
                }

                @Override
                public void onError(ErrorResp error) {
                    getDisProgress();
                    String msg = error.getMsg();
                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Error(msg);
                    finish();
                }
            });
            return;
        }
        // Reached only when a permission is missing; the answer comes back in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(RealManTokenActivity.this, permissions, requestCode);
    }

    String uuid, source;

    /**
     * 联网获取活体检测授权，成功后进入活体检测页面
     */
    void netWorkWarranty() {
        // The device UUID identifies this device when the license is fetched.
        uuid = ConUtil.getUUIDString(this);
        // takeLicenseFromNetwork does network work, so it runs on a new thread; UI work is posted
        // back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(RealManTokenActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(RealManTokenActivity.this);
                manager.registerLicenseManager(licenseManager);
                manager.takeLicenseFromNetwork(uuid);
                // A cached license value above zero counts as authorized and opens the liveness
                // screen; zero or less reports "授权失败".
                if (licenseManager.checkCachedLicense() > 0)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(RealManTokenActivity.this, LivenessActivity.class);
                            startActivityForResult(intent, PAGE_INTO_LIVENESS);
                        }
                    });
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reportError("授权失败");
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 注册广播
     */
    void registerMyReceiver() {
        // Each call makes a new receiver. MyReceiver unregisters itself after its first broadcast.
        myReceiver = new MyReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("cn.zaltalor.sdk.android.WIIAUTH");
        // The category must equal this app's package name, so only broadcasts aimed at this app
        // match the filter.
        mIntentFilter.addCategory(this.getPackageName());
        // From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 低版本：只收持有本应用签名权限者发出的广播
            registerReceiver(myReceiver, mIntentFilter, getPackageName() + ".permission.WIIAUTH", null);
        }
    }

    /**
     * 请求certToken，成功后跳转到WiiAuth
     */
    void requestCertToken() {
        TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns silently without reporting when READ_PHONE_STATE is missing; getRealManChannel
        // grants it before this point.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        String hardWareId = tm.getDeviceId();
        // Request body with the unified user id, ID number and real name read from OpenamStorage.
        JSONObject json = new JSONObject();
        try {
            json.put("uniUserUuid", OpenamStorage.readUnifyUserId());
            json.put("idNum", OpenamStorage.readIdnetCertNo());
            json.put("fullName", OpenamStorage.readUserRealName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());
        headers.put("hardWareId", hardWareId);
        headers.put("hardWareType", "1");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking OkHttp execute() runs off the main thread; UI updates and failures go
                // through reportError.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
                Request request = new Request.Builder().url(ServerNetAPI.GETBAITOKEN).addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken()).post(body).build();
                try {
                    String content = OpenamNet.okHttpClient.newCall(request).execute().body().string();
                    Log.d("faceActivity", "请求certToken");
                    JSONObject jsonObject = new JSONObject(content);
                    // A "resultCode" of "0" means failure, and the server's "error_msg" is passed
                    // to the caller.
                    if (jsonObject.getString("resultCode").equals("0")) {
                        String error_msg = jsonObject.getString("error_msg");
                        reportError(error_msg);
                    } else {
                        JSONObject result = jsonObject.getJSONObject("gaAuthResult");
                        String cert_token = result.getString("cert_token");
                        // Stored before EntryActivity starts, so MyReceiver can match the returned
                        // token against it.
                        requestedCertToken = cert_token;
                        AuthRequestContent authRequestContent;
                        authRequestContent = buildAuthRequestContent(cert_token);
                        Bundle bundle = new Bundle();
                        Log.d("faceActivity", "传参");
                        // EntryActivity takes the request as a JSON string under
                        // "authRequestContent", not as a Parcelable.
                        bundle.putString("authRequestContent", new Gson().toJson(authRequestContent));
                        Intent intent = new Intent(RealManTokenActivity.this, EntryActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                } catch (IOException e) {
                    // Network failures and malformed or incomplete JSON both end with a generic
                    // "失败" report.
                    e.printStackTrace();
                    reportError("失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    reportError("失败");
                }
            }
        }).start();

    }


    /**
     * 跳转到WiiAuth，需要名字与身份证号，写入到请求参数中
     */
    AuthRequestContent buildAuthRequestContent(String certToken) {
        // Uses the same intent extras as the liveness path.
        String name = (String) getIntent().getExtras().get("idCardName");
        String sfz = (String) getIntent().getExtras().get("idCardNumber");
        AuthRequestContent authRequestContent = new AuthRequestContent();
        authRequestContent.setCertToken(certToken);
        // Mode 66 is the same value the liveness path passes as its type. The ID validity dates
        // are sent as empty strings.
        authRequestContent.setMode(Integer.parseInt("66"));
        authRequestContent.setFullName(name);
        authRequestContent.setIdNum(sfz);
        authRequestContent.setIdStartDate("");
        authRequestContent.setIdEndDate("");
        return authRequestContent;
    }

    /**
     * Both buttons of this dialog dismiss it and close the page.
     */
    public void showErrorMsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new RealManTokenActivity.ErrorDialogConfirmListener());
        builder.setNegativeButton("取消", new RealManTokenActivity.ErrorDialogCancelListener());
        builder.create().show();
    }

    class ErrorDialogConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    class ErrorDialogCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    /**
     * 比对身份证和人图
     */
    public void toFaceIdentityandBody(String card, String name, String final_image_best, String type) {
        // Sends ID number, name, Base64 face image, source "1", liveness delta and unified user id
        // for server-side comparison.
        FaceIdentityRequestParam3 param3 = new FaceIdentityRequestParam3();
        param3.setIdentityNum(card);
        param3.setFullName(name);
        param3.setPortraitBase64(final_image_best);
        param3.setSource("1");
        param3.setDelta(delta);
        param3.setUniUserUuid(OpenamStorage.readUnifyUserId());
        Log.i(TAG, "toFaceIdentityandBody: " + param3.toString());
        cauapi.faceIdentityAndBody3(RealManTokenActivity.this, param3, new FaceIdentityRespHandle2() {
            @Override
            public void onSuccess(FaceIdentityResp2 result) {
                // On a match, the upload service is started and AvcEncoder's static file name and
                // path are saved to storage before success is reported.
                Intent intent = new Intent(RealManTokenActivity.this, SendVideoService.class);
                startService(intent);
                OpenamStorage.saveH264FileName(AvcEncoder.name);
                OpenamStorage.saveH264FilePath(AvcEncoder.path);
                getDisProgress();
                ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Success("成功");
                finish();
            }

            @Override
            public void onError(ErrorResp error) {
                ((RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode)).Error("失败");
                getDisProgress();
                finish();
            }
        });
    }
}
