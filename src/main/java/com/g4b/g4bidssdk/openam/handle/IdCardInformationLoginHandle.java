/*
 * Callback that hands a successful IdCardInformationLoginResp to the caller, on top of what
 * BaseRespHandle declares.
 */
package com.g4b.g4bidssdk.openam.handle;

import com.g4b.g4bidssdk.openam.model.IdCardInformationLoginResp;

public interface IdCardInformationLoginHandle extends BaseRespHandle {
    void onSucc(IdCardInformationLoginResp resp);
}
