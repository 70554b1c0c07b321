package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Pixel layout of the frames given to the liveness engine.
 */
public enum PixelFormat {
    NV21, NV12, YV12, BGR888
}
