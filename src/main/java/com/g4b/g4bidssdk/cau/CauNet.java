/*
 * Sends HTTP requests to the cau service through one shared OkHttp client and turns each reply
 * into a response model. A caller passes a URL, a BaseRequestParam that supplies extra headers
 * (and, for POST, the JSON body), and the class of the expected BaseResp. The method builds the
 * headers, runs the call synchronously, creates an instance of that class and lets its fromJson
 * parse the body. Network and instantiation failures come back as an ErrorResp rather than an
 * exception, so callers must check the returned type.
 */
package com.g4b.g4bidssdk.cau;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import android.util.Log;

import com.g4b.g4bidssdk.cau.model.BaseRequestParam;
import com.g4b.g4bidssdk.cau.model.BaseResp;
import com.g4b.g4bidssdk.cau.model.ErrorResp;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CauNet {
    private static final String TAG = "CauNet";

    //OK_HTTP
    private static OkHttpClient okHttpClient = createOkHttpClient();

    public CauNet() {
    }

    /**
     * 获取OkHttpClient的方法
     */
    public static OkHttpClient createOkHttpClient() {
        // Called once from the static field initializer, so one client is shared by every CauNet
        // instance and both request methods. Any failure is rethrown unchecked; because it happens
        // during static initialization it surfaces as an ExceptionInInitializerError, and the
        // class cannot be used afterwards.
        try {

            // Use the platform's default trust manager to validate certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CA
            // certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());

            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // OkHttp needs the trust manager alongside the socket factory. The cast assumes the
            // first trust manager is an X509TrustManager; if it is not, the ClassCastException is
            // rethrown as described above.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);

            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * get 方法 请求
     *
     * @param url 地址
     * @param param 参数对象
     * @return 结果model
     */
    public <T extends BaseResp> BaseResp getRequest(String url, BaseRequestParam param, Class<T> respClass) {

        HashMap<String, String> heads = param.toHeads();//将头部搞进HashMap

        HashMap<String, String> headMap = new HashMap();//准备默认头部

        headMap.put("Content-Type", "text/json;charset=UTF-8");//默认传输json
        headMap.put("User-Agent", "G4B-IDS-App-Android");


        // Added after the defaults, so a param header with the same name replaces the default. For
        // example, a Content-Type from the param overrides the text/json one.
        headMap.putAll(heads);//在这里把参数的头部搞进去

        Headers.Builder headersBuilder = new Headers.Builder();
        //开始把HashMap转换成Header对象

        Iterator<Map.Entry<String, String>> iterator = headMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            headersBuilder.add(entry.getKey(), entry.getValue());
        }
        Headers headers = headersBuilder.build();

        Request request = new Request.Builder().url(url).headers(headers).build();




        try {
            // Runs synchronously on the calling thread. The body is read whatever the HTTP status,
            // so an error page also reaches fromJson.
            String stringBack = okHttpClient.newCall(request).execute().body().string();

            //将String类型的Json内容解析成一个Model。
            T model = respClass.newInstance();//新建对象

            // The model is created by reflection, so respClass needs an accessible no-argument
            // constructor. fromJson can itself return an ErrorResp, as the shown implementations
            // do when resultCode is not "1".
            return model.fromJson(stringBack);//利用各自的把Json内容装入的方法，获得对象

        } catch (IOException e) {
            e.printStackTrace();
            // All three failure branches return an ErrorResp with error_msg "0" and the exception
            // message in msg. Only resultCode tells a network failure apart from a model that
            // could not be created.
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("网络错误");
            errorResp.setMsg(e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        } catch (InstantiationException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("没有对应的Model");
            errorResp.setMsg(e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("没有对应的Model");
            errorResp.setMsg(e.getMessage());
            errorResp.setError_msg("0");
            return errorResp;
        }


    }

    /**
     * post 方法 请求
     *
     * @param url 地址
     * @param param 参数对象
     * @return 结果model
     */
    public <T extends BaseResp> BaseResp postRequest(String url, BaseRequestParam param, Class<T> respClass) {

        HashMap<String, String> heads = param.toHeads();//将头部搞进HashMap

        HashMap<String, String> headMap = new HashMap();//准备默认头部

        // Unlike the GET path, no Content-Type header is set here; the content type comes from the
        // request body's media type.
        headMap.put("User-Agent", "G4B-IDS-App-Android");


        headMap.putAll(heads);//在这里把参数的头部搞进去

        Headers.Builder headersBuilder = new Headers.Builder();
        //开始把HashMap转换成Header对象

        Iterator<Map.Entry<String, String>> iterator = headMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            headersBuilder.add(entry.getKey(), entry.getValue());
        }
        Headers headers = headersBuilder.build();

        // The body is the param's toJsonQuery() serialized to a string and sent as UTF-8 JSON.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), param.toJsonQuery().toString()))
                .headers(headers).build();






        try {



            String stringBack = okHttpClient.newCall(request).execute().body().string();

            // Logs the whole raw response body at info level.
            Log.i(TAG, "postRequest: " + stringBack);

            //将String类型的Json内容解析成一个Model。
            T model = respClass.newInstance();//新建对象

            return model.fromJson(stringBack);//利用各自的把Json内容装入的方法，获得对象

        } catch (IOException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("网络错误");
            errorResp.setMsg(e.getMessage());
            errorResp.setError_msg("0");

            return errorResp;
        } catch (InstantiationException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("没有对应的Model");
            errorResp.setMsg(e.getMessage());
            errorResp.setError_msg("0");

            return errorResp;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setResultCode("没有对应的Model");
            errorResp.setMsg(e.getMessage());
            errorResp.setError_msg("0");

            return errorResp;
        }

    }

}
