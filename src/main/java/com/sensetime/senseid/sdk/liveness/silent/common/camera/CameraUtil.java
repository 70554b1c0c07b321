/*
 * Drives a legacy android.hardware.Camera preview for a CameraPreviewView. setPreviewView records
 * the facing, preview area and display rotation, then registers a CameraSurfaceCallback on the
 * view's holder. openCamera picks the supported size nearest in pixel count to the preview area,
 * sets NV21, rotates the display and starts a preview that fills one buffer. Frames go to a
 * PreviewFrameCallback. requestNextFrame must hand the buffer back after each frame, or the camera
 * drops every later frame. The package-visible fields and methods are shared with those callbacks.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.camera;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.util.List;

/**
 * Opens the front or back camera on the preview surface, previews in NV21 and hands each frame to
 * its listener through one reused buffer.
 */
public class CameraUtil {

    Camera.Parameters cameraParameters;
    OnCameraListener cameraListener;
    Size previewSize;

    private Camera camera;
    private byte[] frameBuffer;
    private boolean frontCamera;
    private Size previewAreaSize;
    private int displayRotation;
    private int cameraOrientation;

    public void setPreviewView(CameraPreviewView view, boolean front, Size previewAreaSize, Size maxImageSize, int displayRotation) {
        this.frontCamera = front;
        this.previewAreaSize = previewAreaSize;
        this.displayRotation = displayRotation;
        // The camera id is found now and passed to the surface callback along with the view and
        // facing.
        view.getHolder().addCallback(new CameraSurfaceCallback(this, front, view, findCamera(front)));
    }

    public void setOnCameraListener(OnCameraListener listener) {
        this.cameraListener = listener;
    }

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public boolean isUsingFrontCamera() {
        return frontCamera;
    }

    private static int findCamera(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        // With no camera of the wanted facing, camera 0 is used whichever way it faces.
        return 0;
    }

    void openCamera(SurfaceHolder holder, boolean front) {
        try {
            int cameraId = findCamera(front);
            camera = Camera.open(cameraId);
            cameraParameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(cameraParameters.getSupportedPreviewSizes());
            // A null size, meaning no supported list was returned, keeps the camera's current
            // preview size.
            if (size != null) {
                cameraParameters.setPreviewSize(size.width, size.height);
            }
            cameraParameters.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(cameraParameters);
            // The size is read back after setParameters, so previewSize matches the parameters
            // even when no size was chosen.
            Camera.Size chosen = cameraParameters.getPreviewSize();
            previewSize = new Size(chosen.width, chosen.height);

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            cameraOrientation = info.orientation;
            int degrees = displayRotation * 90;
            // Front cameras mirror the image, so the angle is negated. Example: a front camera at
            // orientation 270 with rotation 1 (90 degrees) gives (360 - 0) % 360 = 0. A back
            // camera at 90 with rotation 0 gives 90.
            int display = front ? (360 - (info.orientation + degrees) % 360) % 360
                    : (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(display);

            camera.setPreviewDisplay(holder);
            // NV21 takes 12 bits per pixel. Example: 640x480 needs 640*480*3/2 = 460800 bytes.
            frameBuffer = new byte[previewSize.getWidth() * previewSize.getHeight() * 3 / 2];
            // Only this one buffer is queued, so each frame must be processed before
            // requestNextFrame returns the buffer for the next one.
            camera.addCallbackBuffer(frameBuffer);
            camera.setPreviewCallbackWithBuffer(new PreviewFrameCallback(this));
            camera.startPreview();
        } catch (Exception e) {
            // Any failure releases a partly opened camera before reporting OPEN_CAMERA. Without a
            // listener the failure goes unreported.
            releaseCamera();
            if (cameraListener != null) {
                cameraListener.onError(CameraError.OPEN_CAMERA);
            }
        }
    }

    /**
     * The supported size nearest to the preview area's pixel count.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        Camera.Size best = null;
        // long keeps large areas from overflowing int.
        long target = (long) previewAreaSize.getWidth() * previewAreaSize.getHeight();
        for (Camera.Size size : sizes) {
            // Example: a 1080x1440 area targets 1555200 pixels. 1920x1080 differs by 518400 and
            // beats 1280x720, which differs by 633600. Because the test is strict, the earlier
            // size wins a tie.
            if (best == null || Math.abs((long) size.width * size.height - target)
                    < Math.abs((long) best.width * best.height - target)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * Keeps the view's width and sets its height to the preview's aspect ratio, as shown upright.
     */
    void adjustPreviewView(CameraPreviewView view, Camera.Parameters parameters, int cameraId) {
        // Does nothing until parameters exist and the view has been laid out with a positive
        // width.
        if (parameters == null || view.getWidth() <= 0) return;
        Camera.Size size = parameters.getPreviewSize();
        // At 90 or 270 degrees the sensor image is turned, so width and height swap. Example:
        // 640x480 at 90 on a 1080-wide view gives a height of 1080*640/480 = 1440.
        boolean upright = cameraOrientation == 90 || cameraOrientation == 270;
        int w = upright ? size.height : size.width;
        int h = upright ? size.width : size.height;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = view.getWidth() * h / w;
        view.setLayoutParams(params);
    }

    void releaseCamera() {
        if (camera != null) {
            // Setting camera to null afterwards makes repeated calls and requestNextFrame do
            // nothing.
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    static void requestNextFrame(CameraUtil util) {
        if (util.camera != null) {
            // Returns the single shared buffer to the camera. This is skipped after release
            // because camera is then null.
            util.camera.addCallbackBuffer(util.frameBuffer);
        }
    }
}
