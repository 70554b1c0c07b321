/*
 * Receives a parsed RegsterResp on success; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.RegsterResp;

public interface RegsterRespHandle extends BaseRespHandle {
    void onSuccess(RegsterResp resp);
}
