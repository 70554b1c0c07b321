/*
 * Scans a QR code with the ZXing integration, downloads the JSON the code points to, and acts on
 * its auth_comp field with a token login, a remote signing call or a face identification. onCreate
 * starts the camera flow through the permission check and, when the com.g4b.shiminrenzheng package
 * is installed, binds its QR service. onServiceConnected then stores the binder in mService and
 * registers mCallback, so signing through mService only works once that connection exists.
 * onActivityResult either opens WebActivity for codes containing "targetUrl" or fetches the code's
 * URL on a worker thread and passes the body to parserQRCodeString. Download failures reach the UI
 * through mHandler, and onDestroy unregisters the callback and unbinds.
 */
package com.g4b.g4bidssdk.activity;

import okhttp3.Request;
import okhttp3.Response;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.g4b.Bridge3appQRInterface;
import com.g4b.ITaskQRCallback;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle;
import com.g4b.g4bidssdk.handle.LoginHandle;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamNet;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.handle.AccessTokenRespHandle;
import com.g4b.g4bidssdk.openam.model.AccessTokenRequestParam;
import com.g4b.g4bidssdk.openam.model.AccessTokenResp;
import com.g4b.g4bidssdk.utils.AppInstalled;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class QRCodeActivity extends BaseActivity {

    /**
     * Holds the last response body fetched in onActivityResult; it is written on the worker
     * thread, not the UI thread.
     */
    String QRCodeString;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both must
     * use this same constant.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 8;

    /**
     * Set once in onCreate; when false no bind is attempted and serviceBound stays false.
     */
    private boolean appInstalled;

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected, so callers
     * check it before calling SignData.
     */
    public Bridge3appQRInterface mService;
    /**
     * Holds the return of bindService, which only says the bind was requested; mService may still
     * be null while this is true.
     */
    boolean serviceBound;

    /**
     * Created on the main thread, so handleMessage runs there; the download thread sends what 1 on
     * IOException so the failure toast is shown from the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled; any other code is ignored.
            switch (msg.what) {
                case 1:
                    Toast.makeText(mContext, "扫描失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void init() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qr_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The scan is started before the bind, so the scan result may come back before or after
        // onServiceConnected has set mService.
        super.onCreate(savedInstanceState);

        // 检查摄像头权限并开始扫描
        checkCameraPermission();


        // Example: if the package is missing, only the install hint is shown, and a later
        // ac_mobilecert code goes to ifBindSuccess instead of SignData.
        appInstalled = AppInstalled.isAppInstalled(this, "com.g4b.shiminrenzheng");
        if (appInstalled){
            Bundle mBundle=new Bundle();
            Intent intent = new Intent("com.g4b.shiminrenzheng.server.QRService");
            intent.setPackage("com.g4b.shiminrenzheng");
            intent.putExtras(mBundle);
            // Bound through the application context, so onDestroy must unbind through the same
            // context, which it does.
            serviceBound = getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            Log.d("QRCodeActivity", "b:" + serviceBound);

        }else{
            // 未安装，提示用户
            AppInstalled.showAppInstalledHint(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding is skipped when no bind was requested, since unbindService on a connection
        // that was never bound throws IllegalArgumentException.
        if (serviceBound) {
            try {
                // mService can still be null here if the connection never completed or was lost,
                // so the unregister call is skipped in that case.
                if (mService != null) {
                    mService.unregisterQRCallback(mCallback);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            getApplicationContext().unbindService(mServiceConnection);
        }
        super.onDestroy();
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface turns the raw binder into the typed interface; registering the callback
            // has to wait until this point because no binder exists earlier.
            mService = Bridge3appQRInterface.Stub.asInterface(service);
            Log.d("QRCodeActivity", "mService:" + mService);
            try {
                mService.registerQRCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Toast.makeText(QRCodeActivity.this,"服务器连接上了",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the field makes the ac_mobilecert branch fall back to ifBindSuccess instead
            // of calling a dead binder.
            mService = null;
        }
    };

    /**
     * Stub the remote service calls back into; actionQRPerformed runs on a binder thread, which is
     * why the toast is posted with runOnUiThread.
     */
    ITaskQRCallback mCallback = new ITaskQRCallback.Stub() {
        @Override
        public void actionQRPerformed(final String data) throws RemoteException {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(QRCodeActivity.this, data, Toast.LENGTH_SHORT).show();
                }
            });
            Log.i("QRCodeActivity", "回调数据------------"+data);
        }
    };

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null when the request code is not the scanner's, and then
        // nothing further happens.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // finish only schedules the activity's end, so the rest of this method and the started
        // thread still run.
        finish();
        String qrCode = null;
        if(scanResult != null){
            // getContents is null when the user leaves the scanner without a result.
            qrCode = scanResult.getContents();
            if(qrCode!=null){
                // Any code whose text contains "targetUrl" anywhere is treated as a web link;
                // every other code is used whole as the download URL.
                if(qrCode.indexOf("targetUrl")!=-1){
                    Log.d("MainActivity", "包含");
                    toWebActivity(qrCode);
                }else {
                    final Request request = new Request.Builder().url(qrCode).build();
                    /*在子线程中同步请求二维码内容*/
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Response response = OpenamNet.okHttpClient.newCall(request).execute();
                                // The whole body is read into a string; parserQRCodeString
                                // therefore runs on this worker thread, which is why its UI work
                                // is wrapped in runOnUiThread.
                                QRCodeString = response.body().string();
                                Log.d("QRCodeActivity", QRCodeString);
                                parserQRCodeString(QRCodeString);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Only IOException is reported to the user; other exceptions on
                                // this thread are not caught here.
                                Message msg = new Message();
                                msg.what = 1;//失败消息
                                mHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Expects JSON such as {"status":"1","auth_comp":"ac_mobilecert","auth_id":"abc"}; for that
     * input, abc is passed to SignData if the service is connected. auth_id serves as the text to
     * sign, the face-check ticket, or the password in the token exchange, depending on auth_comp.
     */
    final void  parserQRCodeString(String QRString){
        if(QRString!=null){
            try{
                final JSONObject json = new JSONObject(QRString);
                // getString throws JSONException when a key is missing, which drops to the catch
                // at the end, so a malformed body is only logged.
                String status = json.getString("status");

                if(status.equals("1")){
                    String authComp = json.getString("auth_comp");
                    final String authId = json.getString("auth_id");
                    Log.d("MainActivity", "签名原文:"+authId);
                    byte[] bytes = authId.getBytes();

                    // auth_comp values other than the three checked here are not acted on.
                    if(authComp.equals("ac_accesstoken")){
                        // An empty stored token counts as logged out; with a token,
                        // ConfirmLoginActivity receives auth_id as signText.
                        if (!OpenamStorage.readAccssToken().equals("")) {
                            Intent intent = new Intent(mContext, ConfirmLoginActivity.class);
                            intent.putExtra("label", "ac_accesstoken");
                            intent.putExtra("signText", authId);
                            startActivity(intent);
                        } else {
                            LoginHandle loginHandle = new LoginHandle() {
                                @Override
                                public void Error(com.g4b.g4bidssdk.model.Error error) {
                                    Toast.makeText(QRCodeActivity.this,"登录失败！", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void Success(HashMap result) {
                                    Toast.makeText(QRCodeActivity.this,"登录成功！", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            };
                            // In this branch a successful login shows a toast and finishes the
                            // activity.
                            G4BIDSCore.login(this, loginHandle);
                        }
                    }else if(authComp.equals("ac_mobilecert")){

                        // The binder call and the fallback prompt are both posted to the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("QRCodeActivity",authId);
                                try {
                                    Log.d("QRCodeActivity", "mService:" + mService);
                                    Log.d("QRCodeActivity", authId);
                                    // Either no bind was requested or the connection is not up yet
                                    // or was lost; ifBindSuccess is called with the context in
                                    // both cases.
                                    if (serviceBound==false || mService == null){
                                        AppInstalled.ifBindSuccess(mContext);
                                    }else {
                                        mService.SignData(authId);
                                    }
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else if(authComp.equals("ac_facedect")){
                        // The key's presence anywhere in the raw text selects the per-account
                        // path; without it the current session's token decides.
                        if(QRString.indexOf("unifyUserAcc")!=-1){
                            try {
                                // Parses the same text again to read unifyUserAcc.
                                JSONObject obj = new JSONObject(QRString);
                                final String unifyUserAcc = obj.getString("unifyUserAcc");
                                // Called on unifyUserAcc, so a null stored mobile simply fails the
                                // match. When the account in the code equals the stored mobile,
                                // face identification starts at once with "QRCode" as its label
                                // and auth_id.
                                if (unifyUserAcc.equals(OpenamStorage.readMobile())) {
                                    Log.d("QRCodeActivity", "QRCode");
                                    G4BIDSCore.face(new FaceIdentityHandle() {
                                        @Override
                                        public void Success(FaceIdentityResp result) {

                                        }

                                        @Override
                                        public void Error(ErrorResp error) {

                                        }
                                    }, "QRCode", authId);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A null stored mobile means no one is logged in: the
                                            // code's ticket is exchanged for tokens with
                                            // unifyUserAcc as username, auth_id as password and
                                            // grant type "password", then the face check runs.
                                            if (OpenamStorage.readMobile()==null){
                                                /*未登录时用二维码票据换取令牌*/
                                                long timestamp = new Date().getTime();
                                                AccessTokenRequestParam accessTokenRequestParam = new AccessTokenRequestParam();
                                                accessTokenRequestParam.setRealm("/gdgstyrz/mobile");
                                                accessTokenRequestParam.setUsername(unifyUserAcc);
                                                accessTokenRequestParam.setPassword(authId);
                                                accessTokenRequestParam.setTimestamp(timestamp + "");
                                                accessTokenRequestParam.setScope("sn");
                                                accessTokenRequestParam.setAuthCompExpr("ac_qrcodewithticket");
                                                accessTokenRequestParam.setGrantType("password");
                                                accessTokenRequestParam.toHeads();
                                                OpenamAPI.getInstance()
                                                        .accessToken(
                                                                QRCodeActivity.this,
                                                                accessTokenRequestParam,
                                                                new AccessTokenRespHandle() {
                                                                    @Override
                                                                    public void onError(com.g4b.g4bidssdk.openam.model.ErrorResp error) {
                                                                        Log.d("QRCodeActivity", "登录失败");
                                                                    }
                                                                    @Override
                                                                    public void onSucc(AccessTokenResp cbBody) {
                                                                        Log.d("QRCodeActivity", "登录成功");
                                                                        // Both tokens are stored before the face check is
                                                                        // started.
                                                                        OpenamStorage.saveAccessToken(cbBody.getAccessToken());
                                                                        OpenamStorage.saveRefreshToken(cbBody.getRefreshToken());
                                                                        G4BIDSCore.face(new FaceIdentityHandle() {
                                                                            @Override
                                                                            public void Success(FaceIdentityResp result) {

                                                                            }

                                                                            @Override
                                                                            public void Error(ErrorResp error) {

                                                                            }
                                                                        }, "QRCode", authId);
                                                                    }
                                                                });
                                            }else if (OpenamStorage.readMobile().equals(unifyUserAcc)){
                                                G4BIDSCore.face(new FaceIdentityHandle() {
                                                    @Override
                                                    public void Success(FaceIdentityResp result) {

                                                    }

                                                    @Override
                                                    public void Error(ErrorResp error) {

                                                    }
                                                }, "QRCode", authId);
                                            }else{
                                                // Reached when someone is logged in under a
                                                // different account than the code names; the user is
                                                // asked to scan with the matching account.
                                                Log.d("QRCodeActivity", "请使用对应的账户扫描该二维码");
                                                Toast.makeText(mContext, "请使用对应的账户扫描该二维码",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            // Without unifyUserAcc a stored token is required, and the face check
                            // is labelled "ac_facedect" here instead of "QRCode".
                            if (!OpenamStorage.readAccssToken().equals("")) {
                                Log.d("QRCodeActivity", "ac_facedect");
                                G4BIDSCore.face(new FaceIdentityHandle() {
                                    @Override
                                    public void Success(FaceIdentityResp result) {

                                    }

                                    @Override
                                    public void Error(ErrorResp error) {

                                    }
                                }, "ac_facedect", authId);
                            } else {
                                // Unlike the ac_accesstoken branch, a successful login here only
                                // shows a toast; it neither finishes the activity nor starts the
                                // face check.
                                LoginHandle loginHandle = new LoginHandle() {
                                    @Override
                                    public void Error(com.g4b.g4bidssdk.model.Error error) {
                                        Toast.makeText(QRCodeActivity.this,"登录失败！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void Success(HashMap result) {
                                        Toast.makeText(QRCodeActivity.this,"登录成功！", Toast.LENGTH_SHORT).show();
                                    }
                                };
                                G4BIDSCore.login(this, loginHandle);
                            }
                        }
                    }
                }else{
                    // A status other than "1" leads to no further action; a missing errMsg key
                    // throws and is caught below.
                    String errmsg = json.getString("errMsg");
                }

            }catch (JSONException je){
             je.printStackTrace();
                int judge = QRString.indexOf("targetUrl");
            }
        }
    }


    /**
     * Restricts the scanner intent to this app's own package, so the capture activity bundled with
     * the app handles it rather than another scanner app; the result returns through
     * onActivityResult.
     */
    private void testCamera(){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setSingleTargetApplication(this.getPackageName());
        integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }

    private void checkCameraPermission(){
        // With permission already granted the scan starts immediately; otherwise it waits for
        // onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            // 未允许调用摄像头权限，向用户申请
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);

        }else {
            testCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // grantResults can be empty when the permission request is interrupted, so its
                // length is checked before index 0 is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    testCamera();
                } else {
                    Toast.makeText(mContext, "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Checks three stored values in order: a non-empty token, a real-name flag of "1", then a
     * real-person flag of "1"; only when all pass is WebActivity opened with the raw code text as
     * QRCodeUrl. Example: a token is present, the name flag is "1" and the person flag is "0", so
     * the real-person verification toast appears and nothing is opened.
     */
    private void toWebActivity(String qrCode) {
        if (OpenamStorage.readAccssToken().equals("")) {
            Toast.makeText(mContext, "您还没有登录!", Toast.LENGTH_SHORT).show();
        } else {
            String realNameVerified = OpenamStorage.readRealNameVerified();
            if (realNameVerified.equals("1")) {
                String realManVerified = OpenamStorage.readRealManVerified();
                if (realManVerified.equals("1")) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("QRCodeUrl", qrCode);
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, "请先进行实人认证!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "请先进行实名认证!", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
