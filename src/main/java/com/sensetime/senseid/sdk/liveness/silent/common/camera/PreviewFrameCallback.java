/*
 * Passes each preview frame's bytes, with CameraUtil's preview size, to its camera listener and
 * then asks CameraUtil for the next frame; with no listener the frame is dropped and no next frame
 * is requested.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.hardware.Camera;


final class PreviewFrameCallback implements Camera.PreviewCallback {
    private CameraUtil cameraUtil;

    PreviewFrameCallback(CameraUtil cameraUtil) {
        this.cameraUtil = cameraUtil;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (cameraUtil.cameraListener != null) {
            cameraUtil.cameraListener.onCameraDataFetched(data, cameraUtil.previewSize);
            CameraUtil.requestNextFrame(cameraUtil);
        }

    }
}
