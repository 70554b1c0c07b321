/*
 * Checks whether another app package is installed and, on request, asks a server for the latest
 * app information, then drives the ezy.boost.update UpdateManager to download that app.
 * getAppVersion posts a JSON query on a background thread and stores the returned download URL in
 * the static latestAppUrl. It then calls check, whose checker and parser feed that URL and the
 * caller's flags to the update agent. The prompter shows a dialog that can't be cancelled, and the
 * download listener reports progress in a horizontal ProgressDialog. Separately, ifBindSuccess
 * shows a dialog that can open the system settings screen.
 */
package com.g4b.g4bidssdk.utils;

import okhttp3.MediaType;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.app.ProgressDialog;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;
import com.zhy.http.okhttp.OkHttpUtils;

import ezy.boost.update.DefaultPromptClickListener;
import ezy.boost.update.ICheckAgent;
import ezy.boost.update.IUpdateAgent;
import ezy.boost.update.IUpdateChecker;
import ezy.boost.update.IUpdateParser;
import ezy.boost.update.IUpdatePrompter;
import ezy.boost.update.OnDownloadListener;
import ezy.boost.update.OnFailureListener;
import ezy.boost.update.UpdateError;
import ezy.boost.update.UpdateInfo;
import ezy.boost.update.UpdateManager;
import ezy.boost.update.UpdateUtil;

import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field and method here is static, so the update state is shared by all callers rather than
 * held per instance.
 */
public class AppInstalled extends Activity {
    static File mTmpFile;
    static File mApkFile;
    static UpdateInfo mInfo;
    static UpdateError mError;
    static OnFailureListener mOnFailureListener;
    static OnDownloadListener mOnDownloadListener;
    static OnDownloadListener mOnNotificationDownloadListener;

/**
 * Holds the download URL of the latest app. getAppVersion writes it before check runs, and both
 * setUrl and the parser read it; it is null until a successful response arrives.
 */
static String latestAppUrl;
    /**
     * 判断APP是否安装
     */
    public static  boolean isAppInstalled(Context context,String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Turns on the update library's debug logging and allows downloads on any network, then starts
     * the asynchronous version query. It returns before any dialog appears.
     */
    public static void showAppInstalledHint(Context context){
        UpdateManager.setDebuggable(true);
        UpdateManager.setWifiOnly(false);
        getAppVersion(context);
    }
    public static void getAppVersion(final Context context){

        // The request body carries a fixed version number and platform code.
        final JSONObject versionQuery = new JSONObject();
        try {
            versionQuery.put("appVerNo","4.1.3");
            versionQuery.put("appPlat","2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The call is blocking (execute), so it runs on a new thread, and check is then called
        // from that same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = OkHttpUtils.postString()
                            .mediaType(mediaType)
                            .url(ServerNetAPI.GETAPPLATESTVERINFO)
                            .content(versionQuery.toString())
                            .build()
                            .execute()
                            .body()
                            .string();
                    JSONObject jsonObject = new JSONObject(response);
                    // Only resultCode "1" continues. Any other code, a missing key, or a network
                    // failure ends in the catch, and no dialog is shown.
                    if (jsonObject.getString("resultCode").equals("1")) {
                        JSONObject latestVerInfo = jsonObject.getJSONObject("latestVerInfo");
                        String latestVerNo = latestVerInfo.getString("latestVerNo");
                        String isAppForcedUpdate = latestVerInfo.getString("isAppForcedUpdate");
                        String latestAppUrl = latestVerInfo.getString("latestAppUrl");
                        // The URL is stored before check because check and its parser read it
                        // through getLatestAppUrl rather than taking it as a parameter.
                        setLatestAppUrl(latestAppUrl);
                        setLatestAppUrl(latestAppUrl);
                        // hasUpdate, isForce and isIgnorable are passed as true and isSilent as
                        // false, so the forced-download prompt appears whatever latestVerNo the
                        // server returned.
                        check(true, true, true, false, true, 998, context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * 检测版本更新
     * @param isShowMsg 未使用
     * @param hasUpdate 有无更新可用
     * @param isForce 是否强制更新
     * @param isSilent 静默检测：没有更新时不提示更新用无提示信息
     * @param isIgnorable 是否允许忽略该版本
     * @param notifyId 未使用
     */
    public static void check(final boolean isShowMsg, final boolean hasUpdate, final boolean isForce, final boolean isSilent, final boolean isIgnorable, int notifyId, final Context context) {
        // MD5 checking is turned off in the library, since the parser below fills md5 with a
        // random UUID.
        UpdateUtil.ignoreMD5Verify = true;

        UpdateManager.create(context)
                .setUrl(getLatestAppUrl())
                .setChecker(new IUpdateChecker() { // custom checker
                    @Override
                    public void check(ICheckAgent agent, String url) {
                        Log.e("ezy.update", "checking");
                        agent.setInfo(""); // always hands an empty string to the parser
                    }
                })
                .setParser(new IUpdateParser() { // provide update info
                    @Override
                    public UpdateInfo parse(String source) {
                        // The parser ignores source and builds the result only from check's
                        // arguments and the stored URL, so the same flags always yield the same
                        // outcome.
                        UpdateInfo info = new UpdateInfo();
                        info.md5 = UUID.randomUUID().toString();
                        info.hasUpdate = hasUpdate;
                        info.url = getLatestAppUrl();
                        info.isForce = isForce;
                        info.isIgnorable = isIgnorable;
                        info.isSilent = isSilent;
                        return info;
                    }
                })
                .setPrompter(new IUpdatePrompter() { // custom prompt while has new version
                    @Override

                    public void prompt(IUpdateAgent agent) {
                        // Prompting is skipped when the context is an Activity that is already
                        // finishing, since a dialog can't be shown on it.
                        if (context instanceof Activity && ((Activity) context).isFinishing())
                            return;

                        final UpdateInfo info = agent.getInfo();

                        AlertDialog dialog=new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
                        dialog.setIcon(R.mipmap.app_icon);
                        dialog.setTitle("下载提示");
                        // Neither the back key nor a touch outside dismisses the dialog.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);

                            float density = context.getResources().getDisplayMetrics().density;
                            TextView content=new TextView(context);
                            content.setMovementMethod(new ScrollingMovementMethod());
                            content.setVerticalScrollBarEnabled(true);
                            content.setTextSize(14);
                            // Caps the scrolling text area at 250 dp; at density 2.0 that is 500
                            // px.
                            content.setMaxHeight((int)(250*density));

                            Button okButton=new Button(context);
                            okButton.setText("确定");//确定
                            int color = Color.parseColor("#0000FF");
                            okButton.setTextColor(color);
                            // Pads 25 dp on the left and right and 15 dp on top, each converted to
                            // pixels with the same density.
                            dialog.setView(content,(int)(25*density),(int)(15*density),(int)(25*density),0);

                            // Passes button clicks back to the update agent so it can act on the
                            // user's choice.
                            final DefaultPromptClickListener listener = new DefaultPromptClickListener(agent, true);

                            // The message and positive button are set only for a forced update.
                            // getAppVersion always passes isForce as true.
                            if (info.isForce) {
                                content.setText("您需要下载市民证书APP才能继续使用");

                                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", listener);
                            }
                            dialog.show();
                    }
                })
                .setOnDownloadListener(new OnDownloadListener() {

                    // Kept on the listener instance so that onFinish and onProgress reach the
                    // dialog that onStart created.
                    ProgressDialog mDialog;

                    @Override
                    public void onStart() {
                        mDialog=new ProgressDialog(context,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
                        mDialog.setTitle("提示");
                        mDialog.setMessage("正在下载市民证书APP，请稍候......");
                        mDialog.setIcon(R.mipmap.app_icon);
                        mDialog.setIndeterminate(false);
                        // With a max of 100, a progress value of 37 fills 37 of the 100 steps of
                        // the bar.
                        mDialog.setMax(100);
                        mDialog.setCancelable(false);
                        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        mDialog.show();
                    }


                    @Override
                    public void onFinish() {
                        // The null check covers onFinish arriving without a prior onStart.
                        // Clearing the field afterwards turns later onProgress calls into no-ops.
                        if (mDialog != null) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        if (mDialog != null)
                            mDialog.setProgress(progress);
                    }

                })
                .check();

    }

    public static void setLatestAppUrl(String latestAppUrl){
        AppInstalled.latestAppUrl=latestAppUrl;
    }

    public static String  getLatestAppUrl(){
        return  latestAppUrl;
    }

    /**
     * Shows a dialog inflated from dialog_app_guanlian. Its confirm button opens the system
     * settings screen, and its cancel button only closes the dialog.
     */
    public static void  ifBindSuccess(final Context context){
        View dialogContent = LayoutInflater.from(context).inflate(
                R.layout.dialog_app_guanlian, null);
        AlertDialog.Builder mDiaBuilder  = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        mDiaBuilder.setView(dialogContent);
        mDiaBuilder.setPositiveButton("确定前往", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent;

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                    intent = new Intent(Settings.ACTION_SETTINGS);
                }else {
                    return;
                }

                context.startActivity(intent);

            }
        });
        mDiaBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });

        AlertDialog mDialog = mDiaBuilder.create();
        mDialog.show();

    }
}
