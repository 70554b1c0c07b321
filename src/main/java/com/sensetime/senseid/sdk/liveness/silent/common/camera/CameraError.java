/*
 * Kinds of camera failure that a listener can receive.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

public enum CameraError {
    OPEN_CAMERA, CAMERA_PARAMETERS, PREVIEW
}
