/*
 * Compresses a bitmap to JPEG at quality 90 into an in-memory stream and returns its bytes.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Encodes a face image as JPEG bytes.
 */
public class BitmapEncoder {

    public static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
