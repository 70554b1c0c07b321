package com.g4b.g4bidssdk.server;

import a.ao;
import a.ap;
import a.f;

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
        ao request = new ap()
                .b("Authorization", "Bearer " + OpenamStorage.readAccssToken())
                .a(urlString)
                .a()
                .b();
        f requestCall = OpenamNet.okHttpClient.a(request);
        requestCall.a(new UploadPrepareCallback(this));
    }
}
