package com.g4b.g4bidssdk.openam.handle;

import com.g4b.g4bidssdk.openam.model.ErrorResp;

/**
 * Failure side shared by the OpenAM response callbacks; called on the main thread.
 */
public interface BaseRespHandle {
    void onError(ErrorResp resp);
}
