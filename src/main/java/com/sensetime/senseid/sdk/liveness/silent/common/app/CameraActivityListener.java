/*
 * Receives camera callbacks for one CameraActivity. A frame is copied into the activity's shared
 * previewBuffer under bufferLock only after the previous frame has been consumed. A camera error
 * finishes the activity with RESULT_CODE_CAMERA_ERROR.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.app;

import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraError;
import com.sensetime.senseid.sdk.liveness.silent.common.camera.OnCameraListener;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

/**
 * 将相机预览帧拷贝到CameraActivity的缓冲区，相机出错时以摄像头错误码结束Activity
 */

final class CameraActivityListener implements OnCameraListener {
    private CameraActivity activity;

    CameraActivityListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCameraDataFetched(byte[] data, Size previewSize) {
        synchronized (activity.bufferLock) {
            if (data == null || data.length <= 0) {
                return;
            }
            if (activity.previewBuffer == null) {
                // Allocated once, from the first frame's size, at width*height*3/2 bytes; for
                // example, 640x480 gives 460800. Later frames reuse it, so data must fit within
                // this length.
                activity.previewBuffer = new byte[previewSize.getWidth() * previewSize.getHeight() * 3 / 2];
            }
            // While an unread frame is waiting, new frames are dropped rather than overwriting it.
            if (!activity.frameReady) {
                System.arraycopy(data, 0, activity.previewBuffer, 0, data.length);
                activity.frameReady = true;
            }
        }
    }


    @Override
    public final void onError(CameraError error) {
        // Sets result code 3 before finishing the activity.
        activity.setResult(CameraActivity.RESULT_CODE_CAMERA_ERROR);
        activity.finish();
    }

}
