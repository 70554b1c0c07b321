package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.view.SurfaceHolder;


final class CameraSurfaceCallback implements SurfaceHolder.Callback {
    private CameraUtil util;
    private boolean enabled;
    private CameraPreviewView previewView;
    private int cameraId;

    CameraSurfaceCallback(CameraUtil util, boolean enabled, CameraPreviewView previewView,
                          int cameraId) {
        this.util = util;
        this.enabled = enabled;
        this.previewView = previewView;
        this.cameraId = cameraId;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        util.openCamera(holder, enabled);
        util.adjustPreviewView(previewView, util.cameraParameters, cameraId);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {}

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        util.releaseCamera();
    }
}
