package com.g4b.g4bidssdk.server;

import a.ar;
import a.f;
import a.g;

import android.util.Log;

import java.io.IOException;

class UploadPrepareCallback implements g {
    final UploadPrepareRunnable uploadPrepareRunnable;

    UploadPrepareCallback(UploadPrepareRunnable uploadPrepareRunnable) {
        this.uploadPrepareRunnable = uploadPrepareRunnable;
    }

    @Override
    public void onFailure(f call, IOException e) {
        try {
            SendVideoService.setUploadPrepareResult("网络错误");
            Log.d("SendVideoService", SendVideoService.uploadPrepareResult);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onResponse(f call, ar response) {
        try {
            SendVideoService.setUploadPrepareResult(response.f().d().toString());
            Log.d("SendVideoService", SendVideoService.uploadPrepareResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
