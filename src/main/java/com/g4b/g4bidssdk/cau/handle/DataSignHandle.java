/*
 * Callback that adds a success method receiving a DataSignResp to BaseRespHandle.
 */
package com.g4b.g4bidssdk.cau.handle;

import com.g4b.g4bidssdk.cau.model.DataSignResp;

/**
 * 数据签名回调
 *
 */

public interface DataSignHandle extends BaseRespHandle {

    void onSuccess(DataSignResp dataSignResp);

}
