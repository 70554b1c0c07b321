/*
 * Receives a parsed GetInfoResp through onSucc; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.openam.handle;

import com.g4b.g4bidssdk.openam.model.GetInfoResp;

public interface GetInfoRespHandle extends BaseRespHandle {
    void onSucc(GetInfoResp resp);
}
