/*
 * Sends multipart image uploads with API key and secret form fields through the shared
 * OpenamNet.okHttpClient and returns the raw response body. post sends a face comparison to the
 * endpoint from G4BIDSConfig.getFaceIdVerifyApi(), and upload sends an image to getFaceIdOcrApi().
 * Both block on execute, so on Android they must run off the main thread. The body is also stored
 * in the public jsonString field, which is shared per instance, so overlapping calls on one
 * instance overwrite each other's result.
 */
package com.g4b.g4bidssdk.utils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import android.util.Log;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.openam.OpenamNet;

import java.io.File;
import java.io.IOException;

public class UploadHelper {

    public String jsonString;
    private String apiKey = "API_KEY_PLACEHOLDER";
    private String apiSecret = "API_SECRET_PLACEHOLDER";
    public static final String TAG = "UploadHelper";

    private static final MediaType MEDIA_TYPE_PNG
            = MediaType.parse("application/octet-stream");

    public String post(String url, String idcardName, String idcard, String delta, File bmpFile) {

        // The file is read only when OkHttp writes the request, so a missing or unreadable file
        // surfaces as an IOException from execute below.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), bmpFile);

        // Sends the image plus the ID holder's name and number and the delta value as form fields,
        // with fixed comparison_type and face_image_type values.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image_best", "image_best", fileBody)
                .addFormDataPart("api_key", apiKey)
                .addFormDataPart("api_secret", apiSecret)
                .addFormDataPart("comparison_type", "1")
                .addFormDataPart("face_image_type", "meglive")
                .addFormDataPart("idcard_name", idcardName)
                .addFormDataPart("idcard_number", idcard)
                .addFormDataPart("delta", delta)
                .build();

        Request request = new Request.Builder()
                .url(G4BIDSConfig.getFaceIdVerifyApi())
                .post(requestBody)
                .build();
        try {
            Response response = OpenamNet.okHttpClient.newCall(request).execute();
            // string() reads the whole body into memory and closes it.
            jsonString = response.body().string();
            Log.d(TAG, " upload jsonString =" + jsonString);
            // A non-2xx status is only logged; the body is still returned, so callers must inspect
            // the JSON to tell success from failure.
            if (response.isSuccessful()) {

            } else {
                Log.d(TAG, " upload " + "error code =" + jsonString);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure returns null, as opposed to an error body on an HTTP failure.
            jsonString = null;
        }
        return jsonString;
    }


    public String upload(String url, File bmpFile) {

        RequestBody fileBody = RequestBody.create(MediaType.parse("image/png"), bmpFile);

        // Only the image and credentials are sent, under the part name "image".
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("image", "image", fileBody)
                .addFormDataPart("api_key", apiKey)
                .addFormDataPart("api_secret", apiSecret)
                .build();

        Request request = new Request.Builder()
                .url(G4BIDSConfig.getFaceIdOcrApi())
                .post(requestBody)
                .build();
        try {
            Response response = OpenamNet.okHttpClient.newCall(request).execute();
            jsonString = response.body().string();
            Log.d(TAG, " upload jsonString =" + jsonString);
            if (response.isSuccessful()) {
                // Both branches return the body text; the final null is reached only after an
                // IOException.
                return jsonString;
            } else {
                Log.d(TAG, " upload " + "error code =" + jsonString);
                return jsonString;
            }
        } catch (IOException e) {
            e.printStackTrace();
            jsonString = null;
        }
        return null;
    }

}
