/*
 * Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader), which the bytedeco OpenCV
 * build lacks: initDebug loads that build's native OpenCV library for this machine.
 */
package org.opencv.android;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
    public static boolean initDebug() {
        try {
            Loader.load(opencv_java.class);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
