/*
 * A thin wrapper over android.util.Base64. encode uses NO_WRAP, so the output is a single line
 * with no newlines.
 */
package com.g4b.g4bidssdk.utils;

/**
 * Standard Base64 (RFC 4648) without line breaks.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
