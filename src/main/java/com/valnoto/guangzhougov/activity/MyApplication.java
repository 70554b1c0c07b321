package com.valnoto.guangzhougov.activity;

import cn.zaltalor.sdk.wiiauth.WaApplication;

import com.baidu.mapapi.BMapManager;
import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;

public class MyApplication extends WaApplication {

	private static MyApplication instance;

	/**
	 * Returns the instance stored in onCreate; it is null until then, so callers such as
	 * MapStateListener must run after application startup.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	// 百度地图服务相关变量
	public BMapManager mapManager = null;

	/**
	 * Starts true; only MapStateListener changes it, from the map permission callback.
	 */
	public boolean permissionGranted = true;

	// SSO base addresses handed to the SDK at start
	static String cauBaseApi = "https://sso.example";
	static String openamBaseApi = "https://sso.example/caunion/oauth2";

	// Initialises the G4B identity SDK with its terminal credentials and API endpoints
	public void verifyPackage() {
		G4BIDSCore.init(this.getApplicationContext());
		G4BIDSCore.G4BPKI_init(this.getApplicationContext(),
				"TERMINAL_ID_PLACEHOLDER", "TERMINAL_KEY_PLACEHOLDER");
		G4BIDSConfig.setCauBaseApi(cauBaseApi);
		G4BIDSConfig
				.setOpenamBaseApi(openamBaseApi);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		verifyPackage();
	}
}
