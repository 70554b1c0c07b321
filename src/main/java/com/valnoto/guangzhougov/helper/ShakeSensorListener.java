/*
 * Computes the magnitude of each accelerometer reading in units of g. When that magnitude exceeds
 * the threshold and the interval has passed, the listener is told; otherwise the reading is
 * dropped.
 */
package com.valnoto.guangzhougov.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer between start and stop and reports a shake when the acceleration
 * exceeds SHAKE_THRESHOLD times gravity, at most once per SHAKE_INTERVAL_MS.
 */
public class ShakeSensorListener implements SensorEventListener {

	static final float SHAKE_THRESHOLD = 2.0f;
	static final long SHAKE_INTERVAL_MS = 1000;

	private final SensorManager sensorManager;
	private OnShakeListener listener;
	private long lastShakeTime;

	public ShakeSensorListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setListener(OnShakeListener listener) {
		this.listener = listener;
	}

	public void start() {
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// A device without an accelerometer gets no registration and never reports a shake,
			// and no error is raised.
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// At rest a reading is about 1 g. A reading of (0, 0, 19.61) gives 2.0, which is not above
		// 2.0, so a shake takes more than twice gravity.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// lastShakeTime starts at 0, so the first shake passes the interval test, and readings in
		// the following second are ignored. With no listener set, nothing is recorded.
		if (g > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL_MS && listener != null) {
			lastShakeTime = now;
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
