/*
 * Receives a parsed SendMsmResp through onSucc; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.SendMsmResp;

public interface SendMsmRespHandle extends BaseRespHandle {
    void onSucc(SendMsmResp resp);
}
