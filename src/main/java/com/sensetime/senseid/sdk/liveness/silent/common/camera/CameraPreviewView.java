package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface of the camera preview; CameraUtil sizes it to the preview's aspect ratio.
 */
public class CameraPreviewView extends SurfaceView {

    public CameraPreviewView(Context context) {
        super(context);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
