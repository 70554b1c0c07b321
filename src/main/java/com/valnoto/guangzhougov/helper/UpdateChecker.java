/*
 * Each checkUpdate runs one asynchronous GET and decides in its callbacks. A newer versionCode
 * leads to the update dialog. An equal or older version, a failed request or an unparsable reply
 * leads to a toast, but only when manual is true. The dialog itself is shown for automatic and
 * manual checks alike.
 */
package com.valnoto.guangzhougov.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valnoto.guangzhougov.activity.DownloadService;

import org.json.JSONObject;

/**
 * Asks the update server for the newest version ({"versionCode","versionName","apkUrl"}). When it
 * is newer than the installed one, asks the user and starts DownloadService with its apkUrl. The
 * check asked for by the user (manual) also tells when there is nothing newer or the check failed.
 */
public class UpdateChecker {

	/** The update server's version query. */
	public static String updateUrl = "http://203.0.113.10:80/webapp/getAppVersion.action";

	private final Activity context;
	private final boolean manual;

	public UpdateChecker(Activity context, boolean manual) {
		this.context = context;
		this.manual = manual;
	}

	public void checkUpdate() {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, updateUrl, new RequestParams(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject version = new JSONObject(responseInfo.result);
							// A missing or mistyped field, and a NameNotFoundException from
							// installedVersion, all land in the catch below. A server version of
							// 12 against an installed 11 asks the user; 11 against 11 does not.
							if (version.getInt("versionCode") > installedVersion()) {
								// A missing versionName shows as an empty string, while apkUrl
								// must be present or getString throws.
								askToUpdate(version.optString("versionName"), version.getString("apkUrl"));
							} else {
								tell("当前已是最新版本");
							}
						} catch (Exception e) {
							tell("检查更新失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						tell("检查更新失败");
					}
				});
	}

	private int installedVersion() throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	private void askToUpdate(String versionName, final String apkUrl) {
		// The reply can arrive after the activity has begun finishing, and no dialog is shown
		// then.
		if (context.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本 " + versionName)
				.setMessage("是否下载并安装新版本？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, DownloadService.class);
						intent.putExtra("apkUrl", apkUrl);
						// Only the positive button starts the download; the negative button has no
						// listener and just closes the dialog.
						context.startService(intent);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void tell(String text) {
		// Automatic checks stay silent here.
		if (manual) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
