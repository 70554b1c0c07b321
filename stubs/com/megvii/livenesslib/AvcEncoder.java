// Stand-in for the Megvii liveness library's AvcEncoder: name and path of the clip recorded
// during the liveness check (written by the LivenessActivity stand-in).
package com.megvii.livenesslib;

public class AvcEncoder {
    public static String name;
    public static String path;
}
