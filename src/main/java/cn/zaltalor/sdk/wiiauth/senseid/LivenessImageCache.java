/*
 * Holds the latest encoded face image and its thumbnail in static fields; only code in this
 * package can set them, and the public getters return the last stored bytes or null.
 */
package cn.zaltalor.sdk.wiiauth.senseid;

import android.graphics.Bitmap;

public final class LivenessImageCache {

    private static Bitmap faceBitmap;// 人脸原图
    private static Bitmap thumbnailBitmap;// 人脸缩略图
    private static byte[] faceImage;// 人脸原图
    private static byte[] thumbnailImage;// 人脸缩略图

    static void setThumbnailImage(byte[] image) {
        thumbnailImage = image;
    }

    public static byte[] getThumbnailImage() {
        return thumbnailImage;
    }

    static void setFaceImage(byte[] image) {
        faceImage = image;
    }

    public static byte[] getFaceImage() {
        return faceImage;
    }
}
