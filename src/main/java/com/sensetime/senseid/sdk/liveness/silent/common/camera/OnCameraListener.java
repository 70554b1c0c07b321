/*
 * Receives each fetched camera frame as raw bytes together with its preview size, or a
 * CameraError.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

public interface OnCameraListener {
    void onCameraDataFetched(byte[] data, Size previewSize);

    void onError(CameraError error);
}
