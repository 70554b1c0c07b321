/*
 * Receives a parsed AccessTokenResp through onSucc; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.openam.handle;

import com.g4b.g4bidssdk.openam.model.AccessTokenResp;

public interface AccessTokenRespHandle extends BaseRespHandle {
    void onSucc(AccessTokenResp resp);
}
