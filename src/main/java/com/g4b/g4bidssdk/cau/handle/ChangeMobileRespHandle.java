/*
 * Receives a parsed ChangeMobileResp on success; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.ChangeMobileResp;

public interface ChangeMobileRespHandle extends BaseRespHandle {
    void onSuccess(ChangeMobileResp resp);
}
