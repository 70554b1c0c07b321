/*
 * Keeps one pending finish task at a time on a single scheduler thread. Each onActivity cancels
 * that task and schedules a new one 300 seconds out, and the new task calls finish on the UI
 * thread.
 */
package com.valnoto.guangzhougov.helper;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Finishes the scan screen after five minutes without activity; onActivity starts the count anew.
 */
public final class InactivityTimer {

	static final long INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final Activity activity;
	/**
	 * The thread is a daemon, so this scheduler never keeps the JVM from exiting.
	 */
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "InactivityTimer");
		thread.setDaemon(true);
		return thread;
	});
	private ScheduledFuture<?> finishFuture;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		cancel();
		finishFuture = executor.schedule(() -> activity.runOnUiThread(activity::finish),
				INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	private void cancel() {
		if (finishFuture != null) {
			finishFuture.cancel(true);
			finishFuture = null;
		}
	}

	/**
	 * Call this last: after shutdownNow the executor rejects schedule, so a later onActivity would
	 * throw RejectedExecutionException.
	 */
	public void shutdown() {
		cancel();
		executor.shutdownNow();
	}
}
