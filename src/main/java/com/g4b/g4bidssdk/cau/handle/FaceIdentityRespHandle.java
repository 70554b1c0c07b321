/*
 * Receives a parsed FaceIdentityResp on success; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.FaceIdentityResp;

public interface FaceIdentityRespHandle extends BaseRespHandle {
    void onSuccess(FaceIdentityResp resp);
}
