/*
 * Holds the handler and message code set by CameraManager. When a frame arrives, it posts the
 * frame to that handler as (message, width, height, data), with the size read from the camera's
 * current parameters.
 */
package com.valnoto.guangzhougov.helper;

import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;

/**
 * Hands one preview frame to the handler set last, with the preview size as arg1/arg2.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {

	private Handler previewHandler;
	private int previewMessage;

	void setHandler(Handler previewHandler, int previewMessage) {
		this.previewHandler = previewHandler;
		this.previewMessage = previewMessage;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			// Clearing the handler makes each setHandler deliver at most one frame; any later
			// frame is only logged.
			previewHandler = null;
		} else {
			Log.d("PreviewFrameCallback", "Got preview callback, but no handler for it");
		}
	}
}
