/*
 * Hosts a WebView for a signing flow backed by a service in the separate com.g4b.shiminrenzheng
 * package. As a screen, onCreate fills the user fields, calls init and loads either the sign base
 * URL or a scanned code's targetUrl. The constructor that takes a WebView also calls init. init
 * binds the service through the application context, and onServiceConnected registers mCallback.
 * Results arrive as JSON with code and msg, go through mHandler to the main thread, and become
 * javascript:ids3rdSDK.requestSigTokenResponse calls on the page. At each page start, a SigCertPki
 * object built from the user fields is exposed as ids3rdSDKCore.
 */
package com.g4b.g4bidssdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.g4b.Bridge3appInterface;
import com.g4b.ITaskCallback;
import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.SigCertPki;
import com.g4b.g4bidssdk.utils.AppInstalled;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {

    /**
     * Static, so it is shared by every instance. It is set in onServiceConnected and cleared to
     * null in onServiceDisconnected.
     */
    public static Bridge3appInterface mService;
    public static String TAG = WebActivity.class.getSimpleName();

    Context context;
    public WebView webView;
    public String idCardNumber;
    public String userName;
    public String userMobile;
    public String credibleOrgAcc;


    /**
     * Used when the framework creates the screen; context stays null until onCreate sets it.
     */
    public WebActivity() {
    }

    /**
     * Only stores the context: init is not called, so nothing is bound and webView stays null.
     */
    public WebActivity(Context context) {
        this.context = context;
    }

    /**
     * Started as a screen: a scanned code's targetUrl (extra QRCodeUrl), else (heaveApp's "1") the
     * sign page, for the stored user.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Must come before init, which binds the service and reads application info through
        // context.
        context = this;
        webView = (WebView) findViewById(R.id.webView);
        idCardNumber = G4BIDSConfig.getIdCardNum();
        userName = G4BIDSConfig.getUserName();
        userMobile = G4BIDSConfig.getUserMobile();
        // No organisation account comes from the stored config, so SigCertPki gets an empty one on
        // this path.
        credibleOrgAcc = "";
        init();
        String url = G4BIDSConfig.getSignBaseApi();
        String qrCode = getIntent().getStringExtra("QRCodeUrl");
        // The extra is parsed as JSON only if it contains "targetUrl"; for example {"targetUrl":
        // X} loads X. A parse failure keeps the sign base URL.
        if (qrCode != null && qrCode.indexOf("targetUrl") != -1) {
            try {
                url = new JSONObject(qrCode).getString("targetUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        try {
            // Null if the service never connected or has since disconnected.
            if (mService != null) {
                mService.unregisterCallback(mCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Unbinds through the application context with the same connection object, matching the
        // bind made in init.
        context.getApplicationContext().unbindService(mServiceConnection);
        super.onDestroy();
    }

    /**
     * For use outside this screen: the caller supplies the WebView and user data, and init binds
     * and configures it. No page is loaded here.
     */
    public WebActivity(Context context, WebView webView, String idCardNumber, String userName, String userMobile, String credibleOrgAcc) {
        this.context = context;
        this.webView = webView;
        this.idCardNumber = idCardNumber;
        this.userName = userName;
        this.userMobile = userMobile;
        this.credibleOrgAcc = credibleOrgAcc;
        init();
    }


    /**
     * Binds the signing service, then attaches the chrome and page clients to webView. context and
     * webView must already be set.
     */
    protected void init() {

        Bundle b;
        b = new Bundle();
        Intent intent = new Intent();
        intent.setAction("com.g4b.shiminrenzheng.server.SignService");
        intent.setPackage("com.g4b.shiminrenzheng");
        intent.putExtras(b);
        // The application context keeps the binding independent of this instance's context;
        // BIND_AUTO_CREATE starts the service if needed.
        boolean ret = context.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.d("QRCodeActivity", "b:" + ret);

        // When binding fails but the package is installed, the user is sent through
        // AppInstalled.ifBindSuccess and shown a toast about the app's launch permission setting.
        if (!ret) {
            boolean isAppInstalled = AppInstalled.isAppInstalled(context,
                    "com.g4b.shiminrenzheng");
            if (isAppInstalled) {
                AppInstalled.ifBindSuccess(context);
                Toast.makeText(context, "请去设置中选择市民证书打开关联启动权限!", Toast.LENGTH_SHORT).show();
            }
        }

        // WebView.setWebContentsDebuggingEnabled exists only from KitKat (API 19) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enable remote WebView debugging for debuggable builds
            if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {

                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // The returned client re-applies settings and re-registers the JavaScript bridge each time
        // a page starts.
        WebViewClient webViewClient = webViewSet(webView);

        webView.setWebChromeClient(new MyWebChrome());

        webView.setWebViewClient(webViewClient);

        webView.setKeepScreenOn(true);
    }


    /**
     * Shared by bindService in init, the rebind in onServiceDisconnected and unbindService in
     * onDestroy, so all three use this one object.
     */
    ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onBindingDied(ComponentName componentName) {
            Log.i(TAG, "onBindingDied:server死菜啦~~~~~ ");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL proxy and stores it in the static field.
            mService = Bridge3appInterface.Stub.asInterface(service);
            try {
                // Registering the callback is what lets the service push signing results back to
                // actionPerformed.
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "服务器连接上了");
        }

        // Clears the proxy so onDestroy skips unregistering, then binds again with the same intent
        // init uses.
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            Log.d(TAG, "服务器连接不上");
            Bundle b;
            b = new Bundle();
            Intent intent = new Intent();
            intent.setAction("com.g4b.shiminrenzheng.server.SignService");
            intent.setPackage("com.g4b.shiminrenzheng");
            intent.putExtras(b);
            context.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    };
    /**
     * Runs on a binder thread, so results are posted to mHandler instead of touching the WebView.
     * Code "0" becomes USER_REQUEST_FUN and code "1" becomes USER_REQUEST_FUN2. Other codes are
     * dropped, and a missing key throws JSONException, which is logged.
     */
    ITaskCallback mCallback = new ITaskCallback.Stub() {
        @Override
        public void actionPerformed(String data) {
            Log.i(TAG, "回调数据------------" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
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
    };
    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed this
     * object.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case USER_REQUEST_FUN:
                    Log.d("SigCertPki","xxxxxxxxx" + msg.obj.toString());
                    // Falls back to the WebView held by G4BIDSCore when this instance has none.
                    if (webView == null) {
                        webView = G4BIDSCore.getWebView();
                    }
                    String jstring = "";
                    Log.d("SigCertPki", msg.obj.toString());
                    // Maps the message to a status: one failure text gives -1, the other-user text
                    // gives -2, and any other text gives -3. For example, msg "X" yields
                    // requestSigTokenResponse('X', '-3', 'X', handle).
                    if (msg.obj.toString().equals("签名失败")) {
                        jstring = String.format("javascript:ids3rdSDK.requestSigTokenResponse('%s', '%d', '%s', '%s');",
                                jsEscape(msg.obj.toString()), -1, "签名失败", SigCertPki.staresulthandle1);
                    } else if (msg.obj.toString().equals("不是同一个用户")) {
                        jstring = String.format("javascript:ids3rdSDK.requestSigTokenResponse('%s', '%d', '%s', '%s');",
                                jsEscape(msg.obj.toString()), -2, "不是同一个用户", SigCertPki.staresulthandle1);
                        // This branch loads its script and shows its toast itself, then leaves the
                        // switch early.
                        webView.loadUrl(jstring);
                        Toast.makeText(context, "不是同一个用户", Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        jstring = String.format("javascript:ids3rdSDK.requestSigTokenResponse('%s', '%d', '%s', '%s');",
                                jsEscape(msg.obj.toString()), -3, jsEscape(msg.obj.toString()), SigCertPki.staresulthandle1);
                    }
                    webView.loadUrl(jstring);
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // Code "1" is success: status 0 with the fixed success text.
                case USER_REQUEST_FUN2:
                    if (webView == null) {
                        webView = G4BIDSCore.getWebView();
                    }
                    // jstring was declared in the earlier case, but it shares the switch block's
                    // scope and is assigned here before use.
                    jstring = String.format("javascript:ids3rdSDK.requestSigTokenResponse('%s', '%d', '%s', '%s');",
                            jsEscape(msg.obj.toString()), 0, "签名成功", SigCertPki.staresulthandle1);
                    webView.loadUrl(jstring);
                    Toast.makeText(context, "签名成功", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };
    public final static int USER_REQUEST_FUN = 1;
    public final static int USER_REQUEST_FUN2 = 2;

    private static String jsEscape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Same parsing and dispatch as mCallback, for results delivered by a direct call instead of
     * through the binder.
     */
    public void receiver(String s) {
        Log.i(TAG, "回调数据------------" + s);

        try {
            JSONObject jsonObject = new JSONObject(s);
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

    public Button button;
    public static String info;

    /**
     * When the page closes its window, clears that WebView's cache, SSL preferences and history.
     */
    public class MyWebChrome extends WebChromeClient {
        @Override
        public void onCloseWindow(WebView window) {
            window.clearCache(true);
            window.clearSslPreferences();
            window.clearHistory();
            super.onCloseWindow(window);
        }
    }


    /**
     * The parameter is captured by the SigCertPki built at each page start, but the settings and
     * the bridge are applied to this instance's webView field.
     */
    public WebViewClient webViewSet(final WebView webView) {

        Log.d(TAG, "xxxx");
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);
                WebSettings webSettings = WebActivity.this.webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                webSettings.setUserAgentString("G4B-IDS-App-Android");
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                // Skips the cache and form-data saving, so each load fetches fresh content and
                // nothing typed is stored.
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                webSettings.setSaveFormData(false);
                // A new bridge is built on each page start from the current user fields and
                // registered under the same JavaScript name.
                SigCertPki sigCertPki = new SigCertPki(context, webView, idCardNumber, userName,
                        userMobile, credibleOrgAcc);
                WebActivity.this.webView.addJavascriptInterface(sigCertPki, "ids3rdSDKCore");
                Log.d(TAG, "注册好了");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Refuse pages whose certificate cannot be verified
                handler.cancel();
            }


        };
    }

}
