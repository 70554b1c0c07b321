/*
 * Stand-in for the SenseID silent-liveness engine (vendor native SDK with a licence check, not
 * served by any registry). Its licence check refuses, as the real engine refuses a missing or
 * invalid licence: no licence can be valid here, so init never succeeds and no frame is detected.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;

import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.File;

public final class SilentLivenessApi {

    private static final String VERSION = "1.0.0";

    private SilentLivenessApi() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /** Refuses: ERROR_LICENSE_FILE_NOT_FOUND without a licence file, else ERROR_CHECK_LICENSE_FAIL. */
    public static ResultCode init(Context context, String licensePath, String modelPath, OnLivenessListener listener) {
        if (listener == null) {
            return ResultCode.ERROR_NO_LISTENER_SET;
        }
        if (licensePath == null || !new File(licensePath).isFile()) {
            return ResultCode.ERROR_LICENSE_FILE_NOT_FOUND;
        }
        return ResultCode.ERROR_CHECK_LICENSE_FAIL;
    }

    public static void setDetectTimeout(long millis) {
    }

    /** Not initialised, so there is nothing to detect on. */
    public static void inputData(byte[] data, PixelFormat format, Size imageSize, Size screenSize, Size previewSize,
                                 boolean frontCamera, int orientation) {
    }

    public static void cancel() {
    }
}
