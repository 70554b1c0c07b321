/*
 * Shows the agreement page in a WebView on a BaseActivity screen that uses the
 * activity_web_register layout. init finds the WebView, keeps the screen on while it is shown, and
 * loads protocol.html under the caunion path of the CAU base API.
 */
package com.g4b.g4bidssdk.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.BaseActivity;

public class WebActivityRegister extends BaseActivity {

    final String view_index = "http://203.0.113.10:8081/signbox/index.html?mobile=10000000000";
    public WebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_register;
    }

    @Override
    protected void init() {

        webView = (WebView) findViewById(R.id.webView);
        webView.setKeepScreenOn(true);
        // The address is built from G4BIDSConfig at load time, not taken from view_index.
        webView.loadUrl(com.g4b.g4bidssdk.G4BIDSConfig.getCauBaseApi() + "/caunion/protocol.html");
    }

    public class MyWebChrome extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            window.clearCache(true);
            window.clearSslPreferences();
            window.clearHistory();
            super.onCloseWindow(window);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
            }
            Log.d("MyWebChrome", "newProgress:" + newProgress);
        }
    }
}
