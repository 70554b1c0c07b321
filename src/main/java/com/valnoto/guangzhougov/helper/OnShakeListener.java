package com.valnoto.guangzhougov.helper;

/**
 * Told by ShakeSensorListener when the device is shaken.
 */
public interface OnShakeListener {
	void onShake();
}
