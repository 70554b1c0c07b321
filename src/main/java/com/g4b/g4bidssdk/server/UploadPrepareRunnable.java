/*
 * Sends the prepare GET for a URL already built by uploadPrepare, with the stored access token as
 * a bearer header. The call is enqueued, so run returns at once and the reply reaches
 * UploadPrepareCallback on an OkHttp thread.
 */
package com.g4b.g4bidssdk.server;

import okhttp3.Call;
import okhttp3.Request;

import com.g4b.g4bidssdk.openam.OpenamNet;
import com.g4b.g4bidssdk.openam.OpenamStorage;

class UploadPrepareRunnable implements Runnable {
    final SendVideoService service;
    final String urlString;


    UploadPrepareRunnable(SendVideoService service, String urlString) {
        this.service = service;
        this.urlString = urlString;
    }

    @Override
    public void run() {
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                .url(urlString)
                .get()
                .build();
        Call requestCall = OpenamNet.okHttpClient.newCall(request);
        requestCall.enqueue(new UploadPrepareCallback(this));
    }
}
