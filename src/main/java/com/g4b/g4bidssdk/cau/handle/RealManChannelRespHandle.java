/*
 * Receives a parsed RealManChannelResp on success; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.RealManChannelResp;

public interface RealManChannelRespHandle extends BaseRespHandle {
    void onSuccess(RealManChannelResp resp);
}
