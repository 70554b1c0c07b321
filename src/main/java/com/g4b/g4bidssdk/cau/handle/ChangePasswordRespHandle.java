/*
 * Receives a parsed ChangePasswordResp on success; failures arrive through the inherited onError.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.ChangePasswordResp;

public interface ChangePasswordRespHandle extends BaseRespHandle {
    void onSuccess(ChangePasswordResp resp);
}
