/*
 * Runs a real-person identity check for a caller and reports the outcome to the
 * RealManVerifyHandle that G4BIDSCore holds under the intent's "requestCode". It first asks for
 * storage, camera and phone-state permissions one group at a time, and re-enters the channel
 * lookup after each grant. A configured channel of "1" or "2" is used directly; otherwise the
 * server's channel response decides. Channel "1" fetches a liveness license on a worker thread,
 * opens the liveness screen, and posts the best frame with the ID name and number for a face
 * identity check. Channel "2" registers a broadcast receiver, fetches a cert token on a worker
 * thread and opens EntryActivity, whose result comes back through MyReceiver. Outcomes end in
 * Success or Error on the handle, followed by finish().
 */
package com.g4b.g4bidssdk.activity;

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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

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
import com.g4b.g4bidssdk.cau.model.FaceIdentityRequestParam2;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;
import com.g4b.g4bidssdk.cau.model.RealManChannelRequestParam;
import com.g4b.g4bidssdk.cau.model.RealManChannelResp;
import com.g4b.g4bidssdk.handle.RealManVerifyHandle;
import com.g4b.g4bidssdk.openam.OpenamNet;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.server.SendVideoService;
import com.g4b.g4bidssdk.utility.InitUtility;
import com.g4b.g4bidssdk.utils.Base64Util;
import com.google.gson.Gson;
import com.megvii.licensemanager.Manager;
import com.megvii.livenesslib.AvcEncoder;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.megvii.livenessdetection.LivenessLicenseManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RealManActivity extends BaseActivity {
    public static String TAG = "RealManActivity";
    public static String info;
    public static String userinfo;
    public static String verifiedResult;
    /**
     * Shared API client used for the face identity request; the channel lookup fetches the same
     * singleton again.
     */
    CauAPI cauapi = CauAPI.getInstant();
    /**
     * Terminal id and key are copied from InitUtility when the activity is created, and they are
     * sent with the channel, token and face identity requests.
     */
    String testterminalId = InitUtility.testterminalId;
    String testterminalKey = InitUtility.testterminalKey;
    /**
     * Request codes for the permission dialogs. The storage group uses the literal 12, and
     * onRequestPermissionsResult does not tell any of them apart.
     */
    private static final int REQUEST_READ_PHONE_STATE = 9;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 8;
    /**
     * Kept so registerMyReceiver can create a new receiver each time channel "2" starts.
     */
    private MyReceiver myReceiver;
    /**
     * Written by MyReceiver when the external flow broadcasts its result.
     */
    AuthResultContent authResultContent;
    String uuid;
    /**
     * Request code that onActivityResult matches to find the liveness screen's result.
     */
    static int PAGE_INTO_LIVENESS = 100;
    /**
     * Best frame and delta are copied from LivenessActivity's static fields after liveness
     * succeeds; delta is then sent with the identity request.
     */
    private byte[] imageBestData;
    private Bitmap rectBitmap;
    String source;
    private String delta;
    /**
     * Key into G4BIDSCore's handles; each success or error report looks up the handle again under
     * this value.
     */
    String mRequestCode;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_face;
    }

    @Override
    protected void init() {
        // The launching intent must carry extras with a String "requestCode"; without extras
        // getExtras() returns null and this line throws.
        mRequestCode = (String) getIntent().getExtras().get("requestCode");
        // Progress stays visible until getDisProgress runs in a result path.
        getInStanceProgress(mContext);
        getRealManChannel();
    }

    /**
     * 获取真人验证渠道
     */
    private void getRealManChannel() {
        //检查是否有读写手机存储权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE
                    , Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS
                    , Manifest.permission.UPDATE_DEVICE_STATS};
            // Returns at once; when the user answers, onRequestPermissionsResult calls this method
            // again, so the checks cascade from storage to camera to phone state.
            ActivityCompat.requestPermissions(this, permissions, 12);
            return;
        } else {
            //检查是否有相机权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //申请CAMERA权限
                String[] permission = {Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, permission, MY_PERMISSIONS_REQUEST_CAMERA);
                return;
            }
        }
        // Phone state is needed later because requestCertToken reads the device id.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //申请READ_PHONE_STATE权限
            String[] permission = {Manifest.permission.READ_PHONE_STATE};
            ActivityCompat.requestPermissions(this, permission, REQUEST_READ_PHONE_STATE);
            return;
        }

        // A configured channel overrides the server lookup. An empty or null value, or any value
        // other than "1" or "2", falls through to the server query below.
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

        RealManChannelRequestParam realManChannelRequestParam = new RealManChannelRequestParam();
        realManChannelRequestParam.setTerminalId(testterminalId);
        realManChannelRequestParam.setTerminalKey(testterminalKey);
        realManChannelRequestParam.setSourceGroup("EXTER_REAL_MAN");
        // On error the server message is shown as a toast and also passed to the handle before the
        // activity closes.
        CauAPI.getInstant().getRealManChannel(this, realManChannelRequestParam, new RealManChannelRespHandle() {
            @Override
            public void onError(ErrorResp errorResp) {
                getDisProgress();
                String msg = errorResp.getMsg();
                Toast.makeText(RealManActivity.this.mContext, msg, Toast.LENGTH_SHORT).show();
                RealManVerifyHandle handle = (RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode);
                handle.Error(msg);
                finish();
            }

            @Override
            public void onSuccess(RealManChannelResp realManChannelResp) {
                // "2" starts the broadcast-based external flow and "1" starts the local liveness
                // flow.
                source = realManChannelResp.getSource();
                if (source.equals("2")) {
                    //Zaltalor
                    registerMyReceiver();
                    requestCertToken();

                } else if (source.equals("1")){
                    //g4b
                    netWorkWarranty();
                }
            }

        });
    }

    /**
     * 网络授权验证
     */
    final void netWorkWarranty() {

        // Device UUID that the license request sends to the network.
        uuid = ConUtil.getUUIDString(this);
        // The license fetch does network I/O, so it runs off the main thread; both outcomes are
        // posted back with runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                Manager manager = new Manager(RealManActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(RealManActivity.this);
                manager.registerLicenseManager(licenseManager);

                manager.takeLicenseFromNetwork(uuid);

                // A positive cached-license value means a usable license, so the liveness screen
                // is started for a result under PAGE_INTO_LIVENESS.
                if (licenseManager.checkCachedLicense() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivityForResult(
                                    new Intent(RealManActivity.this, com.megvii.livenesslib.LivenessActivity.class),
                                    PAGE_INTO_LIVENESS);
                        }
                    });


                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // reportError also hides progress and finishes the activity.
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
    final void registerMyReceiver() {
        // The receiver matches only the WIIAUTH action with this app's package name as category,
        // and it unregisters itself after its first broadcast.
        myReceiver = new MyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.zaltalor.sdk.android.WIIAUTH");
        filter.addCategory(this.getPackageName());
        // On API 33 and later the receiver is not exported. Below that, only senders holding the
        // package-named WIIAUTH permission can reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 低版本：只收持有本应用签名权限者发出的广播
            registerReceiver(myReceiver, filter, getPackageName() + ".permission.WIIAUTH", null);
        }
    }

    /**
     * 获取dabby的token
     */
    final void requestCertToken() {
        // Device id comes from the TelephonyManager and is sent as the hardWareId header value.
        TelephonyManager tm = (TelephonyManager) this.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission this returns without reporting. getRealManChannel requests
        // READ_PHONE_STATE before it reaches this call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // TODO: Consider calling
            //    ActivityCompat#requestPermissions
            // here to request the missing permissions, and then overriding
            //   public void onRequestPermissionsResult(int requestCode, String[] permissions,
            //                                          int[] grantResults)
            // to handle the case where the user grants the permission. See the documentation
            // for ActivityCompat#requestPermissions for more details.
            return;
        }
        final String deviceId = tm.getDeviceId();
        final JSONObject object = new JSONObject();
        try {
            object.put("terminalId", testterminalId);
            object.put("terminalKey", testterminalKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", "Bearer " + OpenamStorage.readAccssToken());
        header.put("hardWareId", deviceId);
        header.put("hardWareType", "1");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The body is JSON holding only terminalId and terminalKey, posted to
                // ServerNetAPI.GETTOKEN.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), object.toString());
                new MultipartBody.Builder()
                        .addFormDataPart("terminalId", testterminalId)
                        .addFormDataPart("terminalKey", testterminalKey)
                        .build();
                Request request = new Request.Builder()
                        .url(ServerNetAPI.GETTOKEN)
                        .post(body)
                        .build();
                try {
                    // execute() blocks, which is why this runs on the worker thread; the response
                    // body is read whole as a string.
                    String jsonResult = OpenamNet.okHttpClient.newCall(request).execute().body().string();
                    Log.d("faceActivity", "请求certToken");
                    final JSONObject resultjson = new JSONObject(jsonResult);
                    // A resultCode of "0" passes the server's error_msg to the handle. Any other
                    // code reads gaAuthResult.cert_token.
                    if (resultjson.getString("resultCode").equals("0")) {
                        reportError(resultjson.getString("error_msg"));
                        return;
                    } else {
                        String certToken = resultjson.getJSONObject("gaAuthResult").getString("cert_token");
                        AuthRequestContent authRequestContent = buildAuthRequestContent(certToken);
                        Bundle mBundle = new Bundle();
                        Log.d("faceActivity", "传参");
                        mBundle.putString("authRequestContent", new Gson().toJson(authRequestContent));
                        Intent mIntent = new Intent(RealManActivity.this, EntryActivity.class);
                        mIntent.putExtras(mBundle);
                        // The result of EntryActivity arrives through MyReceiver rather than
                        // onActivityResult, because it is started without a request code.
                        RealManActivity.this.startActivity(mIntent);
                    }

                } catch (IOException e) {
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
     * dabby组装内容
     *
     * @param certToken
     * @return
     */
    final AuthRequestContent buildAuthRequestContent(String certToken) {
        // Name and number come from the launching intent's extras, as they do in the liveness
        // path.
        String idCardName = (String) getIntent().getExtras().get("idCardName");
        String idCardNumber = (String) getIntent().getExtras().get("idCardNumber");
        AuthRequestContent authRequestContent = new AuthRequestContent();
        authRequestContent.setCertToken(certToken);
        authRequestContent.setMode(Integer.parseInt("66"));
        authRequestContent.setFullName(idCardName);
        authRequestContent.setIdNum(idCardNumber);
        // Start and end dates of the ID are sent as empty strings.
        authRequestContent.setIdStartDate("");
        authRequestContent.setIdEndDate("");
        return authRequestContent;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode:" + requestCode);
        Log.d(TAG, "resultCode:" + resultCode);
        // Any non-OK result, whatever the request code, is reported as a cancellation, and the
        // activity closes.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "resultCode:" + resultCode);
            RealManVerifyHandle handle = (RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode);
            handle.Error("已取消");
            getDisProgress();
            finish();
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            Log.d(TAG, "requestCode:" + requestCode);
            // Only the liveness screen's result is handled; other request codes with RESULT_OK do
            // nothing.
            if (requestCode == PAGE_INTO_LIVENESS) {
                String livenessResultJsonString = data.getStringExtra("result");
                Log.d("FaceVerifyFragment", "chenggong");
                // The liveness library hands back its bitmap, best frame and delta through static
                // fields, not through the result intent.
                rectBitmap = LivenessActivity.bitmap;
                if (rectBitmap != null) {

                    try {
                        final JSONObject resultJson = new JSONObject(livenessResultJsonString);
                        // The "result" extra is JSON, and success means its integer "resultcode"
                        // equals the resource id R.string.verify_success.
                        if (resultJson.getInt("resultcode") == R.string.verify_success) {
                            getInStanceProgress(this);
                            imageBestData = LivenessActivity.imageBestData;
                            delta = LivenessActivity.delta;
                            Log.d("FaceVeriyActivity", "imageBestData:" + imageBestData);
                            // The best frame is Base64-encoded so it can travel as the
                            // portraitBase64 field.
                            String imageBase64 = Base64Util.encode(imageBestData);
                            String idCardName = (String) getIntent().getExtras().get("idCardName");
                            String idCardNumber = (String) getIntent().getExtras().get("idCardNumber");
                            Log.d(TAG, "idCardName");
                            Log.d(TAG, "idCardNumber");
                            toFaceIdentityandBody2(idCardNumber, idCardName, imageBase64, "66");
                        } else {
                            // Any other resultcode shows ResultActivity with the raw JSON, then
                            // reports "失败".
                            ResultActivity.startActivity(RealManActivity.this, data.getStringExtra("result"));
                            RealManVerifyHandle handle = (RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode);
                            handle.Error("失败");
                            finish();
                        } // endif resultcode
                    } catch (JSONException e) {
                        e.printStackTrace();
                        RealManVerifyHandle handle = (RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode);
                        handle.Error("请重新拍摄");
                        getDisProgress();
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant entry is checked. An empty array, which happens when the request is
        // interrupted, counts as a denial.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            reportError("权限被拒绝");
            return;
        }
        // Re-running the lookup moves on to the next missing permission, or to channel selection
        // once all are granted.
        getRealManChannel();
    }

    /**
     * 向调用方回报失败，关闭进度框并结束页面（可在任意线程调用）
     *
     * @param message
     */
    final void reportError(final String message) {
        // Posting to the UI thread lets the worker threads in netWorkWarranty and requestCertToken
        // report through here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RealManVerifyHandle handle = (RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode);
                handle.Error(message);
                getDisProgress();
                finish();
            }
        });
    }

    /**
     * 展示弹窗
     *
     * @param message
     */
    public void showErrorMsg(String message) {
        // Either button closes the dialog and then the activity, and neither calls the handle.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setTitle("提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * 制式验证
     */
    public void toFaceIdentityandBody2(String idcardNum, String idcardName, String faceImage, String type) {
        // Request fields: ID number, full name, Base64 portrait, terminal credentials, source "1"
        // and the liveness delta stored in onActivityResult.
        FaceIdentityRequestParam2 mFaceIdentityRequestParam = new FaceIdentityRequestParam2();
        mFaceIdentityRequestParam.setIdentityNum(idcardNum);
        mFaceIdentityRequestParam.setFullName(idcardName);
        mFaceIdentityRequestParam.setPortraitBase64(faceImage);
        mFaceIdentityRequestParam.setTerminalId(testterminalId);
        mFaceIdentityRequestParam.setTerminalKey(testterminalKey);
        mFaceIdentityRequestParam.setSource("1");
        mFaceIdentityRequestParam.setDelta(delta);
        Log.i(TAG, "toFaceIdentityandBody: " + mFaceIdentityRequestParam.toString());

        // onError reports "失败". onSuccess starts SendVideoService, stores the encoder's H.264 file
        // name and path, then reports "成功".
        cauapi.faceIdentityAndBody2(RealManActivity.this, mFaceIdentityRequestParam, new FaceIdentityRespHandle2() {
            @Override
            public void onError(ErrorResp errorResp) {
                RealManVerifyHandle handle = (RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode);
                handle.Error("失败");
                getDisProgress();
                finish();
            }

            @Override
            public void onSuccess(FaceIdentityResp2 faceIdentityResp2) {
                Intent intentBefore = new Intent(RealManActivity.this, SendVideoService.class);
                startService(intentBefore);
                OpenamStorage.saveH264FileName(AvcEncoder.name);
                OpenamStorage.saveH264FilePath(AvcEncoder.path);
                getDisProgress();
                RealManVerifyHandle handle = (RealManVerifyHandle) G4BIDSCore.getHandle(mRequestCode);
                handle.Success("成功");
                finish();
            }
        });
    }

    /**
     * Dabby真人验证广播类
     */
    public class MyReceiver extends BroadcastReceiver {

        /**
         * Keeps the activity so the broadcast can store its result on it and close it.
         */
        private final RealManActivity activity;

        public MyReceiver(RealManActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored, apart from the unregister at the end.
            Bundle extras = intent.getExtras();
            if (null != extras) {
                // The external SDK delivers its result as the Parcelable "authResultContent".
                activity.authResultContent = extras.getParcelable("authResultContent");
                Log.d("zaltalor", "authResultContent");
                String token = activity.authResultContent.getCertToken();
                String portrait = TextUtils.isEmpty(activity.authResultContent.getPortrait()) ? "" : activity.authResultContent.getPortrait().substring(0, 40);
                int code = activity.authResultContent.getRetCode();
                String msg = activity.authResultContent.getRetMessage();
                Log.d("MyReceiver", "返回码:" + code + "\n返回信息:" + msg);
                // Return code 10000 is the only success; any other code reports "失败". Either way
                // the activity finishes.
                if (code == 10000) {
                    FaceIdentityResp2 response = new FaceIdentityResp2();
                    RealManVerifyHandle verifyHandle = (RealManVerifyHandle) G4BIDSCore.getHandle(activity.mRequestCode);
                    verifyHandle.Success("成功");
                } else {
                    ErrorResp errorResp = new ErrorResp();
                    RealManVerifyHandle verifyHandle = (RealManVerifyHandle) G4BIDSCore.getHandle(activity.mRequestCode);
                    verifyHandle.Error("失败");
                }
                activity.finish();
            }
            // The receiver unregisters itself after any broadcast, so it handles a single result.
            context.unregisterReceiver(this);
        }
    }

}
