/*
 * Runs a location client while started and forwards its fixes as broadcasts through
 * BdLocationForwarder. onCreate creates the shared BMapManager on MyApplication if none exists,
 * then starts the client; onDestroy stops the client, then destroys and clears that manager, so
 * the next start builds a fresh one.
 */
package com.valnoto.guangzhougov.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;

public class XYCoodService extends Service {

	public static String locationAction = "xxxxxx_gps_xxxxxxx";
	public static String xCoodKey = "xCood";
	public static String yCoodKey = "yCood";

	public BdLocationForwarder locationListener = new BdLocationForwarder(this);

	@Override
	public IBinder onBind(Intent intent) {
		// No binding is offered; callers use startService and stopService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 启动百度位置监听
		startLocation();
	}

	@Override
	public void onDestroy() {
		if (null != locationClient) {
			locationClient.stop();
		}

		MyApplication mapApplication = (MyApplication) getApplication();
		// 销毁地图模块
		if (mapApplication.mapManager != null) {
			mapApplication.mapManager.destroy();
			mapApplication.mapManager = null;
		}
		super.onDestroy();
	}

	private LocationClient locationClient;

	private void startLocation() {

		MyApplication mapApplication = (MyApplication) getApplication();

		if (null == mapApplication.mapManager) {

			mapApplication.mapManager = new BMapManager(
					getApplicationContext());
			mapApplication.mapManager.init(new MapStateListener());
		}

		locationClient = new LocationClient(getApplicationContext());

		locationClient.registerLocationListener(locationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms in bd09ll coordinates with GPS enabled, so broadcasts keep
		// coming until the service stops.
		option.setScanSpan(1000);

		locationClient.setLocOption(option);

		locationClient.start();
	}
}
