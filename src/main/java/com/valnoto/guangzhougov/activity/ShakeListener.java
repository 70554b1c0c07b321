/*
 * Starts the activity's location service on each shake, which begins the coordinate lookup that
 * later ends the activity.
 */
package com.valnoto.guangzhougov.activity;

import android.util.Log;

import com.valnoto.guangzhougov.helper.OnShakeListener;

class ShakeListener implements OnShakeListener {
	final SharkActivity activity;

	ShakeListener(SharkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onShake() {
		Log.i("dev", "---------------摇啊摇");
		activity.startService(activity.serviceIntent);
	}

}
