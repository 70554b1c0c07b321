/*
 * Receives a parsed SaveKvResp on success; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.SaveKvResp;

public interface SaveKvHandle extends BaseRespHandle {
    void onSuccess(SaveKvResp resp);
}
