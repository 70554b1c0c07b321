/*
 * Ties the camera's lifetime to a preview surface: when the surface is created it opens the camera
 * (front or back by the flag) and sizes the preview view from the camera parameters, and when the
 * surface is destroyed it releases the camera.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.view.SurfaceHolder;


final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    private CameraUtil util;
    private boolean front;
    private CameraPreviewView previewView;
    private int cameraId;

    CameraSurfaceCallback(CameraUtil util, boolean front, CameraPreviewView previewView,
                          int cameraId) {
        this.util = util;
        this.front = front;
        this.previewView = previewView;
        this.cameraId = cameraId;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        util.openCamera(holder, front);
        util.adjustPreviewView(previewView, util.cameraParameters, cameraId);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        util.releaseCamera();
    }
}
