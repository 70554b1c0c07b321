/*
 * Receives a parsed QRCodeWithTicketResp through onSucc; failures arrive through the inherited
 * onError.
 */
package com.g4b.g4bidssdk.openam.handle;

import com.g4b.g4bidssdk.openam.model.QRCodeWithTicketResp;

public interface QRCodeWithTicketRespHandle extends BaseRespHandle {
    void onSucc(QRCodeWithTicketResp resp);
}
