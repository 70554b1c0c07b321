package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.ErrorResp;

/**
 * Failure side shared by the CAU response callbacks; called on the main thread.
 */
public interface BaseRespHandle {
    void onError(ErrorResp resp);
}
