/*
 * Receives a parsed QRCodeFaceLoginResp through onSucc; failures arrive through the inherited
 * onError.
 */
package com.g4b.g4bidssdk.openam.handle;

import com.g4b.g4bidssdk.openam.model.QRCodeFaceLoginResp;

public interface QRCodeFaceLoginRespHandle extends BaseRespHandle {
    void onSucc(QRCodeFaceLoginResp resp);
}
