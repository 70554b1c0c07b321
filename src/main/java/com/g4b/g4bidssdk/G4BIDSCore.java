/*
 * Static entry point of an identity SDK: init stores a Context in mContext, and most other calls
 * either start an SDK activity or wrap a utility or API call and pass its result to the caller's
 * handler. Activities started from mContext use FLAG_ACTIVITY_NEW_TASK and get a fresh request
 * code whose handler waits in handleHashMap until getHandle or removeHandleFormHashMap is called.
 * Login, password, mobile and data-sign flows instead put a forwarding handler in a static field
 * of the target activity. Token, sign-out and user-info calls read and write the shared
 * OpenamStorage. init must run before any method that uses mContext, since only init sets it.
 */
package com.g4b.g4bidssdk;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.g4b.g4bidssdk.activity.ChangeMobile;
import com.g4b.g4bidssdk.activity.ChangePasswordActivity;
import com.g4b.g4bidssdk.activity.DataSignActivity;
import com.g4b.g4bidssdk.activity.FaceVeriyActivity;
import com.g4b.g4bidssdk.activity.ForgetPasswordActivity;
import com.g4b.g4bidssdk.activity.IdCardOcrActivity;
import com.g4b.g4bidssdk.activity.LoginActivity;
import com.g4b.g4bidssdk.activity.QRCodeActivity;
import com.g4b.g4bidssdk.activity.RealManActivity;
import com.g4b.g4bidssdk.activity.RealManTokenActivity;
import com.g4b.g4bidssdk.activity.RegisterActivity;
import com.g4b.g4bidssdk.activity.WebActivity;
import com.g4b.g4bidssdk.activity.base.SigCertPki;
import com.g4b.g4bidssdk.cau.CauAPI;
import com.g4b.g4bidssdk.cau.handle.GetSignCertInfoVerifyUtilHandle;
import com.g4b.g4bidssdk.cau.handle.RealManChannelRespHandle;
import com.g4b.g4bidssdk.cau.handle.RealNameVerifyUtilHandle;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.RealManChannelTokenRequestParam;
import com.g4b.g4bidssdk.handle.ChangeMobileHandle;
import com.g4b.g4bidssdk.handle.ChangePasswordHandle;
import com.g4b.g4bidssdk.handle.DataSignHandler;
import com.g4b.g4bidssdk.handle.DataSignResultHandler;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle2;
import com.g4b.g4bidssdk.handle.GetInfoHandle;
import com.g4b.g4bidssdk.handle.GetSignCertInfoHandler;
import com.g4b.g4bidssdk.handle.IdCardOcrHandle;
import com.g4b.g4bidssdk.handle.LoginHandle;
import com.g4b.g4bidssdk.handle.RealManVerifyHandle;
import com.g4b.g4bidssdk.handle.RealNameVerifyHandle;
import com.g4b.g4bidssdk.handle.RefreshToken;
import com.g4b.g4bidssdk.handle.RegisterHandler;
import com.g4b.g4bidssdk.model.Error;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.openam.handle.GetInfoRespHandle;
import com.g4b.g4bidssdk.openam.handle.RefreshTokenRespHandle;
import com.g4b.g4bidssdk.openam.model.GetInfoRequestParam;
import com.g4b.g4bidssdk.openam.model.GetInfoResp;
import com.g4b.g4bidssdk.openam.model.RefreshTokenRequestParam;
import com.g4b.g4bidssdk.openam.model.RefreshTokenResp;
import com.g4b.g4bidssdk.utility.DataSignUtility;
import com.g4b.g4bidssdk.utility.DataSignUtilityClass;
import com.g4b.g4bidssdk.utility.GetSignCertInfoUtility;
import com.g4b.g4bidssdk.utility.InitUtility;
import com.g4b.g4bidssdk.utility.ToSignUtility;
import com.g4b.g4bidssdk.utils.AppInstalled;
import com.g4b.g4bidssdk.utils.LoadingUtil;
import com.g4b.g4bidssdk.utils.RegisterGenerator;
import com.g4b.g4bidssdk.utils.realNameTokenVerifyUtil;
import com.g4b.g4bidssdk.utils.realNameVerifyUtil;

import java.util.Date;
import java.util.HashMap;

/**
 * Holds only static members, so every caller in the process shares one handler map, one
 * request-code counter, one Context and one WebView.
 */
public class G4BIDSCore {
    /**
     * Maps each issued request-code string to the handler object of the call that issued it.
     * Entries are added by the activity-launching methods and are removed only through
     * removeHandleFormHashMap.
     */
    private static HashMap<String, Object> handleHashMap = new HashMap<>();
    /**
     * Last number handed out by getRequestCode. It starts at 0, so the first code issued is "1".
     */
    private static int requestCodeSeed = 0;
    /**
     * Set through setWebView by registerCertEnv. G4BPKI_signData loads a JavaScript result into it
     * when it is not null.
     */
    public static WebView webView;


    /**
     * Assigned only in init. It is used to start activities, show toasts and get system services
     * wherever a method takes no Context of its own.
     */
    public static Context mContext;
    /**
     * 注册
     *
     * @param handle
     */

    public static void regist(RegisterHandler handle){
        // The new code keys the handler in handleHashMap and goes to the activity in the
        // "requestCode" extra, so getHandle can return this handler for that code.
        String requestCode = getRequestCode();
        handleHashMap.put(requestCode,handle);
        Intent intent = new Intent(mContext, RegisterActivity.class);
        // mContext is not required to be an Activity, and Android needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestCode",requestCode);
        mContext.startActivity(intent);
    }

    /**
     * 登录
     * @param context
     */

    public static void login(Context context,LoginHandle handle){
        // Uses the caller's Context with no task flag. The handler goes into LoginActivity's
        // static field, not the request-code map, so each login call replaces the handler from the
        // one before.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        // The wrapper passes Error and Success on to the caller's handler unchanged, including the
        // raw user-data map.
        LoginActivity.handle = new LoginHandle() {
            @Override
            public void Error(Error error) {
                handle.Error(error);
            }

            @Override
            public void Success(HashMap userdata) {
                handle.Success(userdata);
            }
        };
    }

    /**
     * 退出登陆
     */
    public static void Logout(){
        // Whether someone is signed in is decided only by the stored mobile. TextUtils.isEmpty
        // treats null and "" the same, and in that case only a toast is shown and nothing is
        // cleared.
        String mobile = OpenamStorage.readMobile();
        if(TextUtils.isEmpty(mobile)){
            Toast.makeText(mContext, "您还未登录，需要登录后才能使用实名功能", Toast.LENGTH_SHORT).show();
        }else{
            // The stored user fields are cleared by writing empty strings, and the refresh and
            // access tokens are cleared by writing null.
            OpenamStorage.saveIdentCertNo("");
            OpenamStorage.saveUnifyUserId("");
            OpenamStorage.saveUserRealName("");
            OpenamStorage.saveRealManVerified("");
            OpenamStorage.saveRealNameVerified("");
            OpenamStorage.saveMobile("");
            OpenamStorage.saveUniUserAcc("");
            OpenamStorage.saveRefreshToken(null);
            OpenamStorage.saveAccessToken(null);
            // Shown only after all nine stored values have been overwritten.
            Toast.makeText(mContext, "退出登录成功", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 获取基础用户信息
     */

    public static void getInfo(Context context,GetInfoHandle handle){
        // The request object is sent with no fields set. The call uses mContext, not the context
        // argument.
        final GetInfoRequestParam getInfoRequestParam = new GetInfoRequestParam();
        OpenamAPI.getInstance().getInfo(mContext, getInfoRequestParam, new GetInfoRespHandle() {
            @Override
            public void onError(com.g4b.g4bidssdk.openam.model.ErrorResp resp) {
                Log.d("MainActivity", "获取用户信息失败");
                // The OpenAM error response object goes to the handler as it is.
                handle.Error(resp);
            }

            @Override
            public void onSucc(GetInfoResp result) {
                Log.d("MainActivity", "获取用户信息成功");
                // On success the handler gets a fixed message string. The GetInfoResp fields are
                // not passed on.
                handle.Success("获取用户信息成功");
            }
        });
    }


    public static void toSign(Context context,String sdkToken, String uniqueCode, String callbackUrl, String sdkVersion) {

    }

    /**
     * OpenamAPI.logined() is checked first. If it is false, only a toast is shown and handle is
     * never called.
     */
    public static void changePassword(Context context,ChangePasswordHandle handle){
        if(!OpenamAPI.logined()){
            Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
        }else{
            //判断是否修改密码
            Intent intent = new Intent(context, ForgetPasswordActivity.class);
            // The activity started here is ForgetPasswordActivity, and the caller's handler is
            // wired through that activity's static handle field.
            context.startActivity(intent);
            //成功回调
            ForgetPasswordActivity.handle = new ChangePasswordHandle() {
                @Override
                public void Error(Error error) {
                    handle.Error(error);
                }

                @Override
                public void Success(String mobile) {
                    handle.Success(mobile);
                }
            };
        }
    }

    /**
     * Uses the same sign-in check as changePassword. When it passes, it starts ChangeMobile and
     * stores the forwarding handler in ChangeMobile.handle.
     */
    public static void changeMobile(Context context,ChangeMobileHandle handle){
        if(!OpenamAPI.logined()){
            Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
        }else{
            //如果登录则执行修改
            Intent intent = new Intent(context, ChangeMobile.class);
            context.startActivity(intent);
            //成功回调
            ChangeMobile.handle = new ChangeMobileHandle() {
                @Override
                public void Error(Error error) {
                    handle.Error(error);
                }

                @Override
                public void Success(String mobile) {
                    handle.Success(mobile);
                }
            };
        }
    }



    /**
     * Starts QRCodeActivity with the caller's Context. No handler or extras are passed.
     */
    public static void toQRCode(Context context){
        Intent intent = new Intent(context, QRCodeActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs without a sign-in check. It starts ChangePasswordActivity and sets that activity's
     * static handle, which is a different field from the one changePassword sets.
     */
    public static void ForgetPassword(Context context,ChangePasswordHandle handle){
        //判断是否修改密码
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
        //成功回调
        ChangePasswordActivity.handle = new ChangePasswordHandle() {
            @Override
            public void Error(Error error) {
                handle.Error(error);
            }

            @Override
            public void Success(String mobile) {
                handle.Success(mobile);
            }
        };

    }

    public static void heaveApp(){
        Intent intent = new Intent(mContext, WebActivity.class);
        // The "QRCodeUrl" extra is set to the literal "1". The activity is started from mContext,
        // so NEW_TASK is added.
        intent.putExtra("QRCodeUrl", "1");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Needs a signed-in user. Two codes go to FaceVeriyActivity: requestCode, made here and keying
     * the handler in the map, and requestCodes, passed through unchanged from the caller.
     */
    public static void face(FaceIdentityHandle handle,String requestCodes, String signText){
        if(!OpenamAPI.logined()){
            Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
        }else{
            String requestCode = getRequestCode();
            handleHashMap.put(requestCode,handle);
            Intent intent = new Intent(mContext, FaceVeriyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("requestCode",requestCode);
            intent.putExtra("requestCodes",requestCodes);
            intent.putExtra("signText",signText);
            mContext.startActivity(intent);
        }


    }
    /**
     * Skips the sign-in check and adds the name and ID number extras. It also stores a
     * FaceIdentityHandle2 where face stores a FaceIdentityHandle, so whoever reads the map for
     * FaceVeriyActivity gets either type and must check which before casting.
     */
    public static void faceWithouLogin(FaceIdentityHandle2 handle,String requestCodes, String signText,String idCardName,String idCardNumber){
        String requestCode = getRequestCode();
        handleHashMap.put(requestCode,handle);
        Intent intent = new Intent(mContext, FaceVeriyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestCode",requestCode);
        intent.putExtra("requestCodes",requestCodes);
        intent.putExtra("signText",signText);
        intent.putExtra("idCardName",idCardName);
        intent.putExtra("idCardNumber",idCardNumber);
        mContext.startActivity(intent);
    }


    /**
     * Same sign-in gate and request-code handoff as face, with only the "requestCode" extra passed
     * to IdCardOcrActivity.
     */
    public static void ocr(IdCardOcrHandle handle){
        if(!OpenamAPI.logined()){
            Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
        }else{
            String requestCode = getRequestCode();
            handleHashMap.put(requestCode,handle);
            Intent intent = new Intent(mContext, IdCardOcrActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("requestCode",requestCode);
            mContext.startActivity(intent);
        }
    }

    public static void realManChannel(RealManChannelRespHandle handle){
        if(!OpenamAPI.logined()){
            Toast.makeText(mContext, "请先登录！", Toast.LENGTH_SHORT).show();
        }else{
            // The handler is stored under a new code, and the same handler object is also given
            // directly to CauAPI below.
            String requestCode = getRequestCode();
            handleHashMap.put(requestCode,handle);
            Intent intent = new Intent(mContext, FaceVeriyActivity.class);
            // The signed-in user's channel, asked for as RealManTokenActivity asks for it.
            RealManChannelTokenRequestParam param = new RealManChannelTokenRequestParam();
            param.setSourceGroup("EXTER_REAL_MAN");
            // The channel result reaches the caller's handle straight from CauAPI, with no wrapper
            // in this class.
            CauAPI.getInstant().getRealManTokenChannel(mContext, param, handle);
        }
    }

    public static void getSignCertInfo(Context context, String keyAlgorithm, String digestAlgorithm, GetSignCertInfoHandler handler,String mobile,String name,String idcNum, String realManSignature, String timestamp) {
        // The utility takes the identity arguments first and the two algorithm names last. Its
        // Error string goes to onError and its result HashMap goes to onSuccess unchanged.
        new GetSignCertInfoUtility().getSignCertInfo(context,mobile, name,idcNum, realManSignature, timestamp,keyAlgorithm, digestAlgorithm, new GetSignCertInfoVerifyUtilHandle() {
            @Override
            public void Error(String error) {
                handler.onError(error);
            }

            @Override
            public void Success(HashMap signdata) {
                handler.onSuccess(signdata);
            }

        });

    }


    /**
     * 编码的用这个
     */
    public static void dataSign(Context context, byte[] signData, String keyAlgorithm, String digestAlgorithm, DataSignHandler handler){
        // The instance is not stored and no method is called on it here. Results reach the caller
        // only through the DataSignResultHandler passed to the constructor, which forwards each
        // string as it is.
        new DataSignUtilityClass(context, signData, keyAlgorithm, digestAlgorithm, new DataSignResultHandler() {
            @Override
            public void onError(String error) {
                handler.onError(error);
            }

            @Override
            public void onSuccess(String signData) {
                handler.onSuccess(signData);
            }
        });

    }

    /**
     * 注册证书环境
     */

    public static void registerCertEnv(Context context, WebView webView, String sdkToken, String uniqueCode, String callbackUrl, String sdkVersion){

        // The WebView is stored before anything else so that a later G4BPKI_signData permission
        // failure has a page to report to.
        setWebView(webView);

        // The ID number, user name and mobile come from G4BIDSConfig, not from this method's
        // arguments. The constructed object is not kept.
        new WebActivity(context, webView, G4BIDSConfig.getIdCardNum(), G4BIDSConfig.getUserName(), G4BIDSConfig.getUserMobile(), "");

    }

    public static void RealNameVerify(Context context, String name , String idCardNo,RealNameVerifyHandle handle){
        // Uses realNameTokenVerifyUtil. G4BUntify_realNameVerify below has the same shape but
        // calls realNameVerifyUtil. Both forward the error or success string unchanged.
        new realNameTokenVerifyUtil().realNameVerify(context, name, idCardNo,new RealNameVerifyUtilHandle() {
            @Override
            public void Error(String error) {
                handle.Error(error);
            }

            @Override
            public void Success(String msg) {
                handle.Success(msg);
            }
        });

    }

    public static void G4BUntify_realNameVerify(Context context, String name , String idCardNo,RealNameVerifyHandle handle){
        new realNameVerifyUtil().realNameVerify(context, name, idCardNo,new RealNameVerifyUtilHandle() {
            @Override
            public void Error(String error) {
                handle.Error(error);
            }

            @Override
            public void Success(String msg) {
                handle.Success(msg);
            }
        });

    }

    /**
     * Starts RealManTokenActivity with the name and ID under "idCardName" and "idCardNumber", the
     * same keys faceWithouLogin uses. The handler waits in the map under the new code.
     */
    public static void RealManVerify(String name,String id,RealManVerifyHandle handle){
        String requestCode = getRequestCode();
        handleHashMap.put(requestCode,handle);
        Intent intent = new Intent(mContext, RealManTokenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestCode",requestCode);
        intent.putExtra("idCardName",name);
        intent.putExtra("idCardNumber",id);
        mContext.startActivity(intent);
    }

    /**
     * Same as RealManVerify except that the activity started is RealManActivity.
     */
    public static void G4BUntify_realManVerify(String name,String id,RealManVerifyHandle handle){
        String requestCode = getRequestCode();
        handleHashMap.put(requestCode,handle);
        Intent intent = new Intent(mContext, RealManActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("requestCode",requestCode);
        intent.putExtra("idCardName",name);
        intent.putExtra("idCardNumber",id);
        mContext.startActivity(intent);
    }


    public static void refreshToken(RefreshToken token){
        final RefreshTokenRequestParam refreshTokenRequestParam = new RefreshTokenRequestParam();
        // The stored refresh token is sent as it is. After Logout it is null.
        refreshTokenRequestParam.setRefresh_token(OpenamStorage.readRefreshToken());
        OpenamAPI.getInstance().refreshToken(mContext, refreshTokenRequestParam, new RefreshTokenRespHandle() {
            @Override
            public void onError(com.g4b.g4bidssdk.openam.model.ErrorResp resp) {
                // On failure the stored tokens are left as they were.
                token.Error(resp);
            }

            @Override
            public void onSucc(RefreshTokenResp result) {
                // Both tokens are replaced from the response before the caller hears of success,
                // so a refreshToken call made from Success already sends the new refresh token.
                OpenamStorage.saveAccessToken(result.getAccessToken());
                OpenamStorage.saveRefreshToken(result.getRefreshToken());
                token.Success("refresh成功");

            }
        });
    }

    public static void init(Context context){
        // CauAPI gets the Context first, and then the same Context becomes mContext for every
        // later static call.
        CauAPI.init(context);
        mContext = context;
    }
    public static void ChangeBaseApi(Context context){
        // Starts the activity from the given Context without adding FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(new Intent(context, com.g4b.g4bidssdk.activity.ChangeBaseApi.class));
    }

    /**
     * Pre-increments the shared counter and returns it as a decimal string. With the seed at 0,
     * calls return "1", then "2", then "3". Codes are not reused while the process lives, and the
     * count starts over in a new process.
     */
    private static String getRequestCode(){
        requestCodeSeed += 1;
        return requestCodeSeed+"";
    }

    /**
     * Returns null for a code that was never issued or has already been removed. The caller must
     * cast the Object to the handler type stored for that flow.
     */
    public static Object getHandle(String requestCode){
        return handleHashMap.get(requestCode);
    }

    public static WebView getWebView() {
        return webView;
    }

    public static void setWebView(WebView webView) {
        G4BIDSCore.webView = webView;
    }

    /**
     * Removing a code that is not present leaves the map unchanged.
     */
    public static void removeHandleFormHashMap(String requestCode){
        handleHashMap.remove(requestCode);
    }

    public static void G4BPKI_init(Context context,String terminalId,String terminalKey) {
        // The InitUtility instance is not kept. Only its constructor runs, with the terminal ID
        // and key.
        new InitUtility(terminalId,terminalKey);
    }
    public static void G4BPKI_signData(Context context, byte[] signData, String keyAlgorithm, String digestAlgorithm, DataSignHandler handler,String name,String idcNum ,String realManSignature,String timestamp) {

        // Only the branch where the checked package is missing uses the device and WebView. If the
        // package is installed, signing is handed to DataSignUtility along with keyAlgorithm and
        // digestAlgorithm. Below, the certificate is applied for with the same two algorithms.
        if (!AppInstalled.isAppInstalled(context,"com.g4b.shiminrenzheng")) {
            // An empty ID number ends the call with no callback at all. equals is called on
            // idcNum, so a null value throws NullPointerException.
            if (idcNum.equals("")){
                return;
            }
            // The current epoch milliseconds as a decimal string, so 12345 ms becomes "12345". The
            // same value is used for the password derivation and for applySignCert.
            String registerUuid = "" + (new Date()).getTime();
            // The TelephonyManager is taken from mContext, not from the context argument.
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            // The phone-state permission is checked before getDeviceId is called. On denial, the
            // result goes to the page in the static webView (if registerCertEnv set one) as a
            // JavaScript call carrying -1, and handler gets the same failure.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //没有权限
                String url = String.format("javascript:ids3rdSDK.requestSigTokenResponse('%s', '%d', '%s', '%s');", "获取权限失败", -1,new ErrorResp().getMsg(), SigCertPki.staresulthandle1);
                Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                if (webView != null) {
                    webView.loadUrl(url);
                }
                handler.onError("获取权限失败");
                return;
            }
            // This line is reached only after the permission check above has passed.
            String imeiValue = telephonyManager.getDeviceId();
            String rpv = null;
            try {
                // If the generator throws, the stack trace is printed and rpv stays null, and the
                // certificate application below still runs with that null value.
                rpv = RegisterGenerator.passwordValue1(name, idcNum, "", imeiValue, registerUuid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog is created before the asynchronous application and is dismissed in both
            // callbacks.
            final Dialog dialog = LoadingUtil.createLoadingDialog(context,"加载中...");
            ToSignUtility toSignUtility = new ToSignUtility();
            // The empty second argument and the rpv and registerUuid derived above go to the
            // certificate application, along with the caller's two algorithm names.
            toSignUtility.applySignCert(context, "", name, idcNum, rpv, registerUuid, keyAlgorithm, digestAlgorithm, new GetSignCertInfoVerifyUtilHandle() {
                // The utility's error text is not passed on. handler always gets the same fixed
                // failure message, and the dialog is dismissed after that.
                @Override
                public void Error(final String error) {
                    //获取证书失败
                    handler.onError("获取证书失败");
                    dialog.dismiss();

                }

                @Override
                public void Success(final HashMap signdata) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, DataSignActivity.class);
                        // Only the "certInfo" entry of the result map is used. If it is missing, a
                        // null string goes into the bundle.
                        String certInfo = (String) signdata.get("certInfo");
                        Bundle bundle = new Bundle();
                        bundle.putString("certInfo",certInfo);
                        bundle.putString("idcNum", idcNum);
                        // The bytes to sign go to DataSignActivity in the bundle together with the
                        // certificate info and ID number.
                        bundle.putByteArray("signData",signData);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        // This static handler is set after startActivity, and whatever result
                        // reaches DataSignActivity.handle is passed to the caller's handler
                        // unchanged.
                        DataSignActivity.handle = new DataSignHandler() {
                            @Override
                            public void onError(String error) {
                                handler.onError(error);
                            }

                            @Override
                            public void onSuccess(String signData) {
                                handler.onSuccess(signData);
                            }
                        };

                }


            });
        }else {
            //已安装实名APP时由APP签名
            DataSignUtility.signData(context,name,idcNum,realManSignature,timestamp,signData, keyAlgorithm, digestAlgorithm, handler);
        }
    }

}
