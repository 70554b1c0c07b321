/*
 * Receives a parsed OcrAuthIdentityResp on success; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.OcrAuthIdentityResp;

public interface OcrAuthIdentityRespHandle extends BaseRespHandle {
    void onSuccess(OcrAuthIdentityResp resp);
}
