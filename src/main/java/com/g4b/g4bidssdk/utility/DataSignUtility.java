/*
 * Queues signing requests for a remote signing service reached over a bound AIDL interface, and
 * routes each result back to the caller's DataSignHandler. signData stores the request in a static
 * list, binds the service on first use, and sends at once when the binder is already held.
 * onServiceConnected registers serviceCallback, then sends the head of the list through
 * startSignQueue. Each reply arrives in serviceCallback, which parses code and msg and lets
 * signCallback remove the head entry and notify its handler. All state is static, so every caller
 * in the process shares one binder, one callback and one list.
 */
package com.g4b.g4bidssdk.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.g4bidssdk.cau.model.BridgeG4BIDSAppParam;
import com.g4b.g4bidssdk.handle.DataSignHandler;
import com.g4b.g4bidssdk.utils.AppInstalled;
import com.g4b.g4bidssdk.utils.Base64;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DataSignUtility {

    public static String TAG = "DataSignUtility";

    /**
     * Holds one request's inputs until the service is connected; the send and reply paths read
     * only name, idcNum, realManSignature, timestamp, signData and dataSignHandler.
     */
    public static class SignDataParam{
        Context context;
        String name;
        String idcNum;
        String realManSignature;
        String timestamp;
        byte[] signData;
        String encAlgo;
        String hashAlgo;
        DataSignHandler dataSignHandler;
    }

    /**
     * Pending requests, oldest first; the head is the one whose reply is awaited. signData clears
     * the list before adding, so it holds at most one entry.
     */
    private static ArrayList<SignDataParam> signDataParamList = new ArrayList<>();

    public static Context context;

    /**
     * Null until onServiceConnected and again after a disconnect or dead binding; signData uses
     * null to choose between binding and sending directly.
     */
    static Bridge3appInterface signDataService;

    private static ServiceConnection serviceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG,"服务器连接上了");
            signDataService = Bridge3appInterface.Stub.asInterface(service);
            // The callback is registered before the first dataSign call so that a reply cannot
            // arrive with no listener.
            try {
                signDataService.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Sends the request that was queued while the bind was in progress.
            startSignQueue();
        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG,"服务器连接不上");
            // Clearing the binder makes the next signData call bind again instead of calling a
            // dead interface.
            signDataService=null;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Log.i(TAG,"服务死了");
            signDataService = null;
        }
    };


    /**
     * Matches a reply to the oldest queued request; a reply that arrives with nothing pending is
     * ignored.
     */
    static void signCallback(String code, String msg){
        if(signDataParamList.size() == 0){
            return;
        }

        SignDataParam signDataParam = signDataParamList.get(0);
        // The entry is removed before the handler check, so a request with a null handler, or a
        // reply whose code is neither "0" nor "1", is consumed without any notification.
        signDataParamList.remove(signDataParam);
        if(signDataParam.dataSignHandler == null){
            return;
        }
        // Example: {"code":"1","msg":"x"} calls onSuccess("x"), while code "0" calls onError("x").
        if (code.equals("0")) {//失败
            signDataParam.dataSignHandler.onError(msg);
        } else if (code.equals("1")) {//成功
            signDataParam.dataSignHandler.onSuccess(msg);
        }


    }

    static ITaskCallback serviceCallback = new ITaskCallback.Stub() {
        @Override
        public void actionPerformed(String result) {
            Log.i(TAG, "回调数据------------" + result);
            // A reply that is not JSON or lacks code or msg throws here, is only printed, and
            // leaves the request at the head of the list.
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                String msg = jsonObject.getString("msg");
                signCallback(code,msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public static void signData(Context context, String name, String idcNum,
                                String realManSignature, String timestamp,
                                byte[] signData, String encAlgo ,String hashAlgo,
                                DataSignHandler dataSignHandler){
        SignDataParam signDataParam = new SignDataParam();
        signDataParam.name = name;
        signDataParam.idcNum = idcNum;
        signDataParam.realManSignature = realManSignature;
        signDataParam.timestamp = timestamp;
        signDataParam.signData = signData;
        signDataParam.encAlgo = encAlgo;
        signDataParam.hashAlgo = hashAlgo;
        signDataParam.dataSignHandler = dataSignHandler;

        // Any request still waiting for a reply is dropped, so its handler is never called.
        signDataParamList.removeAll(signDataParamList);
        signDataParamList.add(signDataParam);

        Log.i("dataSignLog","===========================================>function signData add param signDataParamList size:"+signDataParamList.size());

        // Without a binder the request waits in the list, and the bind result decides whether it
        // is sent later or the user is prompted.
        if(signDataService == null){
            Bundle bundle = new Bundle();

            Intent intent = new Intent("com.g4b.shiminrenzheng.server.DataSignService");
            intent.setPackage("com.g4b.shiminrenzheng");

            intent.putExtras(bundle);
            boolean bound = context.getApplicationContext().bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
            // Binding has started; onServiceConnected will send the queued request.
            if(true == bound){
                return;
            }else{

                // Binding failed while the target package is installed, so the user is asked to
                // grant a launch permission in settings; otherwise the install hint is shown.
                if(AppInstalled.isAppInstalled(context,"com.g4b.shiminrenzheng")){
                    AppInstalled.ifBindSuccess(context);
                    Toast.makeText(context,"请去设置中选择市民证书打开关联启动权限!",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!bound) {
                    AppInstalled.showAppInstalledHint(context);
                }
            }
        }else {
            // Already connected, so the request is sent now; it also stays at the head of the list
            // until its reply arrives.
            toDataSign(signDataParam);
        }
    }

    /**
     * Sends the head without removing it; removal happens in signCallback when the reply comes.
     */
    static void startSignQueue(){
        if(signDataParamList.size() == 0){
            return;
        }

        toDataSign(signDataParamList.get(0));
    }

    /**
     * Builds authzInfo with a fixed placeholder picture hash, and sigFileInfo with a placeholder
     * file id plus the Base64 of signData as fileHash. Both are wrapped in BridgeG4BIDSAppParam,
     * whose toJsonQuery string goes to the remote dataSign call with the identity fields.
     */
    private static void toDataSign(SignDataParam signDataParam){
        JSONObject pickHash = new JSONObject();
        JSONObject authzInfo = new JSONObject();
        JSONObject sigFileInfo = new JSONObject();
        try {
            pickHash.put("picHash", "ignore arg");
            authzInfo.put("picAuthz", pickHash);
            sigFileInfo.put("fileId", "ignore arg");
            sigFileInfo.put("fileHash", Base64.encode(signDataParam.signData));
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
            Log.i("signDataParam",signDataParam.name);
            // Needs signDataService to be set; both callers run only once the binder is held. A
            // RemoteException is only printed, and the request stays queued.
            signDataService.dataSign(bridgeG4BIDSAppParam.toJsonQuery().toString(),
                    signDataParam.name, signDataParam.idcNum, signDataParam
                            .realManSignature, signDataParam.timestamp);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
