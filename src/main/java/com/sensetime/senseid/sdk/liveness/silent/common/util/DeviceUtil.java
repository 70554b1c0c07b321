/*
 * Reads the default display's current metrics through the activity's window manager and returns
 * them in pixels as a Size, so width and height follow the current orientation.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static Size getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }
}
