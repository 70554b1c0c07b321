/*
 * Receives the asynchronous prepare reply and stores it in the service's static result, which ends
 * the polling loop in fileBlock. A network failure stores a fixed text instead, so the wait also
 * ends when the call fails.
 */
package com.g4b.g4bidssdk.server;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import java.io.IOException;

class UploadPrepareCallback implements Callback {
    final UploadPrepareRunnable uploadPrepareRunnable;

    UploadPrepareCallback(UploadPrepareRunnable uploadPrepareRunnable) {
        this.uploadPrepareRunnable = uploadPrepareRunnable;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try {
            SendVideoService.setUploadPrepareResult("网络错误");
            Log.d("SendVideoService", SendVideoService.uploadPrepareResult);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // Any HTTP status is stored as is, so fileBlock parses error bodies too.
            SendVideoService.setUploadPrepareResult(response.body().string());
            Log.d("SendVideoService", SendVideoService.uploadPrepareResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
