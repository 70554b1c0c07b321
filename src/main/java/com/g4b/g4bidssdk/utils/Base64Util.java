package com.g4b.g4bidssdk.utils;

/**
 * Base64 text of an image, as the liveness screens send it in portraitBase64.
 */
public class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encode(data);
    }
}
