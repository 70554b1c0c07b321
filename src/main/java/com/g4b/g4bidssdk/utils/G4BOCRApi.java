package com.g4b.g4bidssdk.utils;

import a.af;
import a.ag;
import a.ah;
import a.ak;
import a.ao;
import a.ap;
import a.aq;
import a.g;

import java.util.concurrent.TimeUnit;

public class G4BOCRApi {

    private static String TAG = G4BOCRApi.class.getSimpleName();

    public static void uploadMultiFile(byte[] b, g callback){
        String API = "http://203.0.113.10:8088/OCR/idcardpicocr";
        aq image = aq.a(af.a("application/octet-stream"), b);
        ag body = new ah().a(ag.e).a("image","idcard.jpg", image).a();
        ao request = new ap().a(API).a(body).b();
        ak client = new ak().a(20L, TimeUnit.SECONDS).c(25L, TimeUnit.SECONDS).a();
        client.a(request).a(callback);
    }
}
