/*
 * Stand-in for the SenseID silent-liveness engine's face-distance type (vendor native SDK).
 */
package com.sensetime.senseid.sdk.liveness.silent.type;

public enum FaceDistance {
    NORMAL, TOO_CLOSE, TOO_FAR
}
