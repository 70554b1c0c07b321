package com.g4b.g4bidssdk.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.g4b.g4bidssdk.openam.OpenamNet;

import okhttp3.OkHttpClient;

/**
 * Base of the SDK's screens: sets mContext, shows getLayoutId() and runs init(); keeps the
 * screen in ActivityList and owns the progress dialog that subclasses show and dismiss.
 */
public abstract class BaseActivity extends Activity {
    protected static final String TAG = "BaseActivity";
    protected Context mContext;
    private ProgressDialog progressDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityList.getInstance().addActivity(this);
        setContentView(getLayoutId());
        init();
    }

    @Override
    protected void onDestroy() {
        getDisProgress();
        ActivityList.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void getInStanceProgress(Context context) {
        runOnUiThread(() -> {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("加载中...");
                progressDialog.setCancelable(false);
            }
            if (!isFinishing()) {
                progressDialog.show();
            }
        });
    }

    /** Called from network threads too, so it goes through the UI thread. */
    protected void getDisProgress() {
        runOnUiThread(() -> {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        });
    }

    protected OkHttpClient createOkHttpClient() {
        return OpenamNet.createOkHttpClient();
    }
}
