/*
 * Stand-in for the SenseID silent-liveness engine's face-state type (vendor native SDK).
 */
package com.sensetime.senseid.sdk.liveness.silent.type;

public enum FaceState {
    NORMAL, MISSED, NOT_FRONTAL
}
