/*
 * Stand-in for the SenseID silent-liveness engine's listener (vendor native SDK, not served by any
 * registry).
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceDistance;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceState;

import java.util.List;

public interface OnLivenessListener {
    void onError(ResultCode resultCode);

    void onMotionSet(int liveMotion, int motionOrder);

    void onStatusUpdate(FaceState faceState, FaceDistance faceDistance);

    void onAligned();

    void onDetectOver(ResultCode resultCode, byte[] extraData, List facesData, Rect faceRect);
}
