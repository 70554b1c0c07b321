package com.g4b.g4bidssdk.utils;

import a.af;
import a.ag;
import a.ah;
import a.ao;
import a.ap;
import a.aq;
import a.ar;

import android.util.Log;

import com.g4b.g4bidssdk.openam.OpenamNet;

import java.io.File;
import java.io.IOException;

public class UploadHelper {

    public String jsonString;
    private String apiKey = "API_KEY_PLACEHOLDER";
    private String apiSecret = "API_SECRET_PLACEHOLDER";
    public static final String TAG = "UploadHelper";

    private static final af MEDIA_TYPE_PNG
            = af.a("application/octet-stream");

    public String post(String url, String idcardName, String idcard, String delta, File bmpFile) {

        aq fileBody = aq.a(af.a("image/png"), bmpFile);

        ag requestBody = new ah()
                .a(ag.e)
                .a("image_best", "image_best", fileBody)
                .a("api_key", apiKey)
                .a("api_secret", apiSecret)
                .a("comparison_type", "1")
                .a("face_image_type", "meglive")
                .a("idcard_name", idcardName)
                .a("idcard_number", idcard)
                .a("delta", delta)
                .a();

        ao request = new ap()
                .a("https://api.megvii.com/faceid/v2/verify")
                .a(requestBody)
                .b();
        try {
            ar response = OpenamNet.okHttpClient.a(request).b();
            jsonString = response.f().d();
            Log.d(TAG, " upload jsonString =" + jsonString);
            if (response.c()) {

            } else {
                Log.d(TAG, " upload " + "error code =" + jsonString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }


    public String upload(String url, File bmpFile) {

        aq fileBody = aq.a(af.a("image/png"), bmpFile);

        ag requestBody = new ah()
                .a(ag.e)
                .a("image", "image", fileBody)
                .a("api_key", apiKey)
                .a("api_secret", apiSecret)
                .a();

        ao request = new ap()
                .a("https://api.faceid.com/faceid/v1/ocridcard")
                .a(requestBody)
                .b();
        try {
            ar response = OpenamNet.okHttpClient.a(request).b();
            jsonString = response.f().d();
            Log.d(TAG, " upload jsonString =" + jsonString);
            if (response.c()) {

            } else {
                Log.d(TAG, " upload " + "error code =" + jsonString);
                return jsonString;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
