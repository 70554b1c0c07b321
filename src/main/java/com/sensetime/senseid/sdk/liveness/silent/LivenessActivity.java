package com.sensetime.senseid.sdk.liveness.silent;

import com.sensetime.senseid.sdk.liveness.silent.common.app.CameraActivity;

/**
 * Base of the liveness screens: the camera activity that feeds SilentLivenessApi.
 */
public abstract class LivenessActivity extends CameraActivity {
}
