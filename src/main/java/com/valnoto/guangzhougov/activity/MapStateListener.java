/*
 * Reports the map engine's network and key-check results as long toasts on the application
 * context, and records the key-check outcome in MyApplication.permissionGranted for other code to
 * read.
 */
package com.valnoto.guangzhougov.activity;

import android.widget.Toast;

import com.baidu.mapapi.MKGeneralListener;

public class MapStateListener implements MKGeneralListener {

	@Override
	public void onGetNetworkState(int iError) {
		// Only codes 2 and 3 raise a toast; any other network code passes silently.
		if (iError == 2) {
			Toast.makeText(MyApplication.getInstance()
					.getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG)
					.show();
		} else if (iError == 3) {
			Toast.makeText(MyApplication.getInstance()
					.getApplicationContext(), "输入正确的检索条件！", Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onGetPermissionState(int iError) {
		// Any non-zero result clears permissionGranted, and zero sets it again. This relies on
		// getInstance being non-null, which holds once MyApplication.onCreate has run.
		if (iError != 0) {
			Toast.makeText(
					MyApplication.getInstance().getApplicationContext(),
					"请在 DemoApplication.java文件输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError,
					Toast.LENGTH_LONG).show();
			MyApplication.getInstance().permissionGranted = false;
		} else {
			MyApplication.getInstance().permissionGranted = true;
			Toast.makeText(
					MyApplication.getInstance().getApplicationContext(),
					"key认证成功", Toast.LENGTH_LONG).show();
		}

	}

}
