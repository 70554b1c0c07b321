package com.valnoto.guangzhougov.helper;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Simple listener used to exchange state with the autofocus routine.
 */
final class FocusCallbackHandler implements Camera.AutoFocusCallback {

	private static final String TAG = "a";

	private Handler focusHandler;
	private int focusHandlerMessage;

	void setHandler(Handler focusHandler, int focusHandlerMessage) {
		this.focusHandler = focusHandler;
		this.focusHandlerMessage = focusHandlerMessage;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (focusHandler != null) {
			// The message's obj is the boxed success flag.
			Message message = focusHandler.obtainMessage(focusHandlerMessage,
					success);
			// Deliver the focus result once, after a delay
			focusHandler.sendMessageDelayed(message, 1500L);
			// Clearing the handler delivers only the first callback after setHandler; later
			// callbacks are logged until setHandler is called again.
			focusHandler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}

}
