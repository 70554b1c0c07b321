/*
 * Receives a parsed RefreshTokenResp through onSucc; failures arrive through the inherited
 * onError.
 */
package com.g4b.g4bidssdk.openam.handle;

import com.g4b.g4bidssdk.openam.model.RefreshTokenResp;

public interface RefreshTokenRespHandle extends BaseRespHandle {
    void onSucc(RefreshTokenResp resp);
}
