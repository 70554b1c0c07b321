/*
 * Abstract base Activity that owns one CameraUtil, connects it to a CameraActivityListener and
 * hands camera frames to subclasses through a single-slot buffer. The listener copies a frame into
 * previewBuffer and sets frameReady. getPreviewData copies it out and clears the flag. Both sides
 * hold bufferLock, so a frame is never read while it is being written. Subclasses must call
 * initCameraView first; before that, orientation is 0, preview size is null and front-camera is
 * false. convertResultCode maps SDK ResultCode values to the integer result codes above, and
 * onPause clears the camera listener.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraPreviewView;
import com.sensetime.senseid.sdk.liveness.silent.common.camera.CameraUtil;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

/**
 * <p>
 * CameraActivity.java
 * </p>
 * <p>
 * 相机Activity 在Activity的基础上封装了相机相关功能，自定义activity可以基于此Activity进行开发。
 * <br>目前提供的功能包括：<br>
 * 常见的返回错误码<br>
 * 检测权限是否齐全<br>
 * 可选前/后摄像头<br>
 * 能够获取相机预览帧 <br>
 * </p>
 */

public abstract class CameraActivity extends Activity {

    /**
     * 没有权限
     */
    public static final int RESULT_CODE_NO_PERMISSIONS = 2;
    /**
     * 摄像头相关错误
     */
    public static final int RESULT_CODE_CAMERA_ERROR = 3;
    /**
     * 没有License
     */
    public static final int RESULT_CODE_LICENSE_FILE_NOT_FOUND = 4;
    /**
     * 调用顺序错误
     */
    public static final int RESULT_CODE_WRONG_STATE = 5;
    /**
     * Licence过期
     */
    public static final int RESULT_CODE_LICENSE_EXPIRE = 6;
    /**
     * Licence包名不匹配
     */
    public static final int RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH = 7;
    /**
     * Licence验证失败(权限验证失败)
     */
    public static final int RESULT_CODE_CHECK_LICENSE_FAIL = 8;

    /**
     * 处理超时错误码
     */
    public static final int RESULT_CODE_TIMEOUT = 9;

    /**
     * 模型校验失败
     */
    public static final int RESULT_CODE_CHECK_MODEL_FAIL = 10;

    /**
     * 模型文件未找到
     */
    public static final int RESULT_CODE_MODEL_FILE_NOT_FOUND = 11;


    /**
     * API_KEY 及API_SECRET 错误
     */
    public static final int RESULT_CODE_ERROR_API_KEY_SECRET = 12;
    /**
     * 没有设置监听器Listener
     */
    public static final int RESULT_CODE_NO_LISTENER_SET = 13;

    /**
     * 服务器相关错误
     */
    public static final int RESULT_CODE_SERVER = 14;

    /**
     * 检测失败
     */
    public static final int RESULT_CODE_DETECT_FAIL = 15;

    /**
     * 错误面部状态
     */
    public static final int RESULT_CODE_FACE_STATE = 16;


    /**
     * SDK 版本不匹配
     */
    public static final int RESULT_CODE_SDK_VERSION_MISMATCH = 17;


    /**
     * 平台不支持
     */
    public static final int RESULT_CODE_PLATFORM_NOTSUPPORTED = 18;


    /**
     * 摄像头预览帧是否已经准备好
     */
    boolean frameReady = false;
    /**
     * 存放预览帧的byte数组
     */
    byte[] previewBuffer = null;
    /**
     * 锁定预览帧资源
     */
    final Object bufferLock = new Object();
    /**
     * Stays null until initCameraView runs, which is why each camera getter below checks it first.
     */
    private CameraUtil cameraUtil = null;

    /**
     * 检查所给所有权限是否已经授权，有一个未授权时马上返回false
     *
     * @param permissions 需要检查的权限
     * @return 是否均已授权 true:权限都已授权，这直接进行相关操作；false:存在未授权权限，这时需要进行权限
     * 申请后再重新调用本方法
     */
    protected boolean checkPermission(String... permissions) {
        // Null or empty input counts as granted. Below Android M, permissions are granted at
        // install time, so there is nothing to check at runtime.
        if (permissions == null || permissions.length <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // Stops at the first permission that is not granted. For example, with ("CAMERA", "X")
            // and CAMERA denied, it returns false without checking X.
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * 将SDK的结果码转换为本Activity的错误码，未知结果码返回-1
     *
     * @param resultCode SDK结果码
     * @return 对应的错误码
     */
    public int convertResultCode(ResultCode resultCode){
        // Switching on a null enum throws NullPointerException, so callers must pass a non-null
        // code.
        switch (resultCode){

            case ERROR_LICENSE_FILE_NOT_FOUND:
                return RESULT_CODE_LICENSE_FILE_NOT_FOUND;
            case ERROR_WRONG_STATE:
                return RESULT_CODE_WRONG_STATE;
            case ERROR_LICENSE_EXPIRE:
                return RESULT_CODE_LICENSE_EXPIRE;
            case ERROR_VERSION_MISMATCH:
                return RESULT_CODE_SDK_VERSION_MISMATCH;
            case ERROR_PLATFORM_NOTSUPPORTED:
                return RESULT_CODE_PLATFORM_NOTSUPPORTED;
            case ERROR_LICENSE_PACKAGE_NAME_MISMATCH:
                return RESULT_CODE_LICENSE_PACKAGE_NAME_MISMATCH;
            case ERROR_CHECK_LICENSE_FAIL:
                return RESULT_CODE_CHECK_LICENSE_FAIL;
            case ERROR_CHECK_MODEL_FAIL:
                return RESULT_CODE_CHECK_MODEL_FAIL;
            case ERROR_MODEL_FILE_NOT_FOUND:
                return RESULT_CODE_MODEL_FILE_NOT_FOUND;
            case ERROR_API_KEY_SECRET:
                return RESULT_CODE_ERROR_API_KEY_SECRET;
            case ERROR_NO_LISTENER_SET:
                return RESULT_CODE_NO_LISTENER_SET;
            case ERROR_TIMEOUT:
                return RESULT_CODE_TIMEOUT;
            case ERROR_SERVER:
                return RESULT_CODE_SERVER;
            // Detection failure and config-check failure both map to RESULT_CODE_DETECT_FAIL (15).
            case ERROR_DETECT_FAIL:
            case ERROR_CHECK_CONFIG_FAIL:
                return RESULT_CODE_DETECT_FAIL;
            case ERROR_FACE_STATE:
                return RESULT_CODE_FACE_STATE;

            // Any ResultCode not listed falls through to -1. This method never returns
            // RESULT_CODE_NO_PERMISSIONS or RESULT_CODE_CAMERA_ERROR.
            default:
                break;
        }
        return -1;
    }

    /**
     * 摄像头方向
     *
     * @return 图像方向
     */
    protected int getCameraOrientation() {
        if (cameraUtil == null) {
            return 0;
        }
        return cameraUtil.getCameraOrientation();
    }

    /**
     * @return 摄像头预览帧的拷贝 如果执行该方法在onCameraListener前 返回空
     */
    public byte[] getPreviewData() {
        synchronized (bufferLock) {
            // previewBuffer is null until the first frame arrives, and frameReady is false once
            // the current frame has been taken. Either case returns null.
            if (previewBuffer == null || (!frameReady)) {
                return null;
            }
            // Returns a fresh copy, so later frames written into previewBuffer do not change the
            // caller's array.
            byte[] pixels = new byte[previewBuffer.length];

            if (frameReady) {
                System.arraycopy(previewBuffer, 0, pixels, 0, previewBuffer.length);
                // Clearing the flag lets the listener write the next frame. Each frame is returned
                // at most once; a second call before a new frame returns null.
                frameReady = false;
            } else {
                return null;
            }
            return pixels;
        }
    }

    /**
     * 预览尺寸
     *
     * @return 预览尺寸
     */
    protected Size getPreviewSize() {
        if (cameraUtil == null) {
            return null;
        }
        return cameraUtil.getPreviewSize();
    }

    /**
     * 初始化相机预览框
     *
     * @param svPreviewDisplayId    相机预览层 CameraPreviewView Id
     * @param option                摄像头选项 前置或者后置
     * @param cameraPreviewAreaSize 预览区域大小
     * @param imgSize               最大IMAGE尺寸
     */
    protected void initCameraView(final int svPreviewDisplayId, boolean option, Size cameraPreviewAreaSize, Size imgSize) {
        // A new CameraUtil replaces any earlier one on each call. The listener is attached only
        // after the preview view is configured.
        cameraUtil = new CameraUtil();
        CameraPreviewView cameraPreviewView = findViewById(svPreviewDisplayId);
        // Passes the current display rotation, which the orientation that getCameraOrientation
        // later reports can depend on.
        cameraUtil.setPreviewView(cameraPreviewView, option, cameraPreviewAreaSize, imgSize, getWindowManager().getDefaultDisplay().getRotation());
        cameraUtil.setOnCameraListener(new CameraActivityListener(this));
    }

    /**
     * @return 是否是前置摄像头
     */
    protected boolean isUsingFrontCamera() {
        return (cameraUtil != null && cameraUtil.isUsingFrontCamera());
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cameraUtil != null) {
            // Removes the CameraActivityListener installed by initCameraView. The CameraUtil
            // instance itself is kept.
            cameraUtil.setOnCameraListener(null);
        }
    }

}
