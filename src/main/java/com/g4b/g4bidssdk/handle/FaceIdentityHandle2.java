/*
 * Face identity outcome: a CAU ErrorResp on failure or a FaceIdentityResp2 on success.
 */
package com.g4b.g4bidssdk.handle;

public interface FaceIdentityHandle2 {
    void Error(com.g4b.g4bidssdk.cau.model.ErrorResp error);

    void Success(com.g4b.g4bidssdk.cau.model.FaceIdentityResp2 result);
}
