/*
 * Writes every message at debug level under one tag; all three methods do the same, and
 * String.valueOf turns null into the text null.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.util.Log;

/**
 * Debug log of the auth flow.
 */
public class Logger {
    private static final String TAG = "WiiAuth";

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logObject(Object object) {
        Log.d(TAG, String.valueOf(object));
    }

    public static void logJson(String json) {
        Log.d(TAG, String.valueOf(json));
    }
}
