/*
 * Posts the given image bytes as a multipart form field named image to the OCR path under the
 * configured base URL. The asynchronous result goes to the caller's OkHttp callback.
 */
package com.g4b.g4bidssdk.utils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.g4b.g4bidssdk.G4BIDSConfig;

import java.util.concurrent.TimeUnit;

public class G4BOCRApi {

    private static String TAG = G4BOCRApi.class.getSimpleName();

    public static void uploadMultiFile(byte[] imageData, Callback callback){
        String url = G4BIDSConfig.getOcrBaseApi() + "/OCR/idcardpicocr";
        RequestBody image = RequestBody.create(MediaType.parse("application/octet-stream"), imageData);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("image","idcard.jpg", image).build();
        Request request = new Request.Builder().url(url).post(body).build();
        // A new client with a 20 s connect timeout and a 25 s read timeout is built on each call.
        // enqueue returns at once, and the callback runs on an OkHttp worker thread.
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(20L, TimeUnit.SECONDS).readTimeout(25L, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(callback);
    }
}
