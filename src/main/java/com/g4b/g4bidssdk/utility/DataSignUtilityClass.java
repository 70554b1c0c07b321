/*
 * Binds a remote signing service for each instance, sends one signing request when the connection
 * comes up, and reports the service's reply to a DataSignResultHandler. The data-carrying
 * constructors store the request fields and call init, which starts the bind or prompts the user
 * when binding fails. onServiceConnected then registers mCallback and calls toDataSign once,
 * guarded by isSent. Replies reach mCallback, which maps code "1" to onSuccess and code "0" to
 * onError. receiver and mHandler form a separate path that turns the same reply format into a
 * toast on success or a log line on failure.
 */
package com.g4b.g4bidssdk.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.g4bidssdk.cau.model.BridgeG4BIDSAppParam;
import com.g4b.g4bidssdk.handle.DataSignResultHandler;
import com.g4b.g4bidssdk.utils.AppInstalled;
import com.g4b.g4bidssdk.utils.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数字签名
 */
public class DataSignUtilityClass {

    /**
     * Message codes shared by receiver and mHandler: USER_REQUEST_FUN marks failure and
     * USER_REQUEST_FUN2 marks success.
     */
    public static final int USER_REQUEST_FUN = 1;
    public static final int USER_REQUEST_FUN2 = 2;

    public static String TAG = "DataSignUtilityClass";
    Context context;
    public byte[] signData;
    public WebView webView;
    public Button button;

    String name;
    String idcNum;
    String realManSignature;
    String timestamp;

    public static String info;


    public DataSignResultHandler dataSignResultHandler;

    /**
     * Set once this instance has sent its request and never reset, so each instance sends at most
     * once.
     */
    boolean isSent = false;

    /**
     * Static, so every instance shares it; a connection or disconnect in one instance replaces or
     * clears the binder for all.
     */
    public static Bridge3appInterface mService;

    /**
     * Stores only the context and does not call init, so no bind is started.
     */
    public DataSignUtilityClass(Context context) {
        this.context = context;
    }

    /**
     * encAlgo and hashAlgo are accepted but not stored. init runs last so all fields are set
     * before a connection can trigger toDataSign.
     */
    public DataSignUtilityClass(Context context, String name, String idcNum,
                                String realManSignature, String timestamp,
                                byte[] signData, String encAlgo ,String hashAlgo,
                                DataSignResultHandler dataSignResultHandler) {
        this.context = context;
        this.name = name;
        this.idcNum = idcNum;
        this.realManSignature = realManSignature;
        this.timestamp = timestamp;
        this.signData = signData;
        this.dataSignResultHandler = dataSignResultHandler;
        init();
    }

    /**
     * name, idcNum, realManSignature and timestamp stay null and are passed to dataSign as null.
     */
    public DataSignUtilityClass(Context context, byte[] signData, String encAlgo
            , String hashAlgo,
                                DataSignResultHandler dataSignResultHandler) {
        this.context = context;
        this.signData = signData;
        this.dataSignResultHandler = dataSignResultHandler;
        init();
    }


    private ServiceConnection mServiceConnection = new ServiceConnection() {
        // 此方法是当建立连接时调用的
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered before toDataSign runs so the reply has a listener.
            mService = Bridge3appInterface.Stub.asInterface(service);
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "服务器连接上了");
           // onServiceConnected fires again after the service process restarts. isSent stops the
           // same data from being signed twice.
           if(isSent){
               return;
           }
            toDataSign();

        }

        // 当与服务的连接断开时调用该方法
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the static binder, which affects every instance, not only this one.
            mService = null;
            Log.d(TAG, "服务器连接不上");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.i(TAG, "onBindingDied:server死菜啦~~~~~ ");
        }
    };

    /**
     * Incoming AIDL calls run on a binder thread, so the result handler is called off the main
     * thread. Codes other than "0" and "1" produce no call, and malformed JSON or a missing code
     * or msg is only printed.
     */
    ITaskCallback mCallback = new ITaskCallback.Stub() {
        @Override
        public void actionPerformed(String result) {
            Log.i(TAG, "回调数据------------" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");

                if (code.equals("0")) {//失败
                    dataSignResultHandler.onError(msg);
                } else if (code.equals("1")) {//成功
                    dataSignResultHandler.onSuccess(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Builds authzInfo with a fixed placeholder picture hash, and sigFileInfo with a placeholder
     * file id and the Base64 of signData as fileHash. Both are wrapped in BridgeG4BIDSAppParam,
     * whose toJsonQuery string goes to dataSign together with the identity fields.
     */
    final void toDataSign() {
        // Without a connected service nothing is sent and isSent stays false, so the next
        // onServiceConnected sends the request.
        if (mService != null) {
            // isSent is set before the payload is built and sent, so a JSON failure or
            // RemoteException still counts as sent, and a reconnect does not retry.
            isSent = true;
            JSONObject pickHash = new JSONObject();
            JSONObject authzInfo = new JSONObject();
            JSONObject sigFileInfo = new JSONObject();
            try {
                pickHash.put("picHash", "ignore arg");
                authzInfo.put("picAuthz", pickHash);
                sigFileInfo.put("fileId", "ignore arg");
                sigFileInfo.put("fileHash", Base64.encode(signData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BridgeG4BIDSAppParam bridgeG4BIDSAppParam = new BridgeG4BIDSAppParam();
            bridgeG4BIDSAppParam.setAuthzInfo(authzInfo.toString());
            bridgeG4BIDSAppParam.setSigFileInfo(sigFileInfo.toString());
            Log.d(TAG,"authzInfo: "+authzInfo);
            Log.d(TAG,"sigFileInfo: "+sigFileInfo);
            try {
                Log.d(TAG,bridgeG4BIDSAppParam.toJsonQuery().toString());
                mService.dataSign(bridgeG4BIDSAppParam.toJsonQuery().toString(),
                        name, idcNum, realManSignature, timestamp);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 初始化
     */
    protected void init() {

        Bundle bundle = new Bundle();

        // The action and explicit package together pick the target service; BIND_AUTO_CREATE
        // starts it if it is not running.
        Intent intent = new Intent("com.g4b.shiminrenzheng.server.DataSignService");
        intent.setPackage("com.g4b.shiminrenzheng");

        intent.putExtras(bundle);
        // Binding through the application context keeps the connection from being tied to the
        // lifetime of an Activity passed in as context.
        boolean bound = context.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d("DataSignUtilityClass","b:"+bound);
        // When binding fails with the package installed, the user is asked to enable a launch
        // permission and the install hint is skipped; when the package is absent, the install hint
        // is shown.
        if (!bound) {
            if(AppInstalled.isAppInstalled(context,"com.g4b.shiminrenzheng")){
                AppInstalled.ifBindSuccess(context);
                Toast.makeText(context,"请去设置中选择市民证书打开关联启动权限!",Toast.LENGTH_SHORT).show();

                return ;
            }
            AppInstalled.showAppInstalledHint(context);
        }
    }

    /**
     * Parses a reply of the form {"code":...,"msg":...} and posts it to mHandler so the reaction
     * runs on that handler's thread. For example, code "1" posts USER_REQUEST_FUN2 with msg as
     * obj, and code "0" posts USER_REQUEST_FUN.
     */
    public void receiver(String result) {
        Log.i(TAG, "回调数据------------" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);

            String code = jsonObject.getString("code");
            String msg = jsonObject.getString("msg");

            if (code.equals("0")) {
                Message message = new Message();

                message.what = USER_REQUEST_FUN;
                message.obj = msg;

                mHandler.sendMessage(message);
            } else if (code.equals("1")) {
                Message message = new Message();
                message.what = USER_REQUEST_FUN2;
                message.obj = msg;
                mHandler.sendMessage(message);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the instance, and that thread must have one.
     */
    Handler mHandler = new Handler() {
        // 在这里接受信息、处理信息、更新UI等
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case USER_REQUEST_FUN:
                    Log.d("DataSignUtilityClass", "xxxxxxxxx" + msg.obj.toString());
                    break;

                case USER_REQUEST_FUN2:
                    // Success shows a fixed toast; the msg payload is not displayed.
                    Toast.makeText(context, "签名成功", Toast.LENGTH_LONG).show();
                    break;

            }
        }
    };
}
