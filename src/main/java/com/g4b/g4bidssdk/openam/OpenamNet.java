/*
 * Sends HTTP calls through one shared OkHttp client and turns each reply into either the caller's
 * BaseResp subclass or an ErrorResp. getRequest and postRequest follow one path: parameters become
 * the query string and extra headers, and the call runs synchronously. Then the header error code,
 * the HTTP status, an ErrorResp parse of the body and finally the caller's class are tried in that
 * order. Network and model-instantiation failures come back as ErrorResp rather than being thrown.
 */
package com.g4b.g4bidssdk.openam;

import com.g4b.g4bidssdk.openam.model.BaseRequestParam;
import com.g4b.g4bidssdk.openam.model.BaseResp;
import com.g4b.g4bidssdk.openam.model.ErrorResp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OpenamNet {
    /**
     * Built once at class load and shared by every instance, so all calls use one connection pool
     * and one configuration.
     */
    public static OkHttpClient okHttpClient = createOkHttpClient();

    public static OkHttpClient createOkHttpClient() {
        // Uses the platform's default certificate and hostname verification
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }


    /**
     * Blocks the calling thread, since execute() is used. The return is typed BaseResp, not T,
     * because failure paths hand back an ErrorResp instead.
     */
    public <T extends BaseResp> BaseResp getRequest(String url, BaseRequestParam baseRequestParam, Class<T> rspClass) {
        // A '?' is always appended, even for an empty query, so url must carry no query of its
        // own.
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?").append(baseRequestParam.toUrlQuery());

        HashMap<String, String> headMap = baseRequestParam.toHeads();
        HashMap<String, String> common = new HashMap<>();
        common.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        common.put("User-Agent", "G4B-IDS-App-Android");
        // Merged last, so a toHeads() entry replaces a default header of the same name; the
        // HashMap gives no fixed header order.
        common.putAll(headMap);

        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : common.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Headers headers = builder.build();


        Request request = new Request.Builder().url(urlBuilder.toString()).headers(headers).build();

        try {
            Response response = okHttpClient.newCall(request).execute();

            String errorCode = response.header("errorCode");
            String errorMessage = response.header("errorMsg");

            // Without a header code, a status other than 200 becomes the code: 404 gives errorCode
            // "404", and 201 and 204 count as failures too. A header code of "1" skips this, so
            // the body is still read on a 500.
            if ((errorCode == null || errorCode.trim().length() == 0) && !String.valueOf(response.code()).equals("200")) {
                errorCode = String.valueOf(response.code());
                errorMessage = String.format("操作失败，错误码：http status %s", errorCode);
            }

            // Header code "1" counts as success; any other non-blank code ends the call without
            // reading the body, which is closed so the connection goes back to the pool.
            if (errorCode != null && errorCode.trim().length() > 0 && !errorCode.equals("1")) {
                response.close();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setErrorCode(errorCode);
                errorResp.setErrorMsg(errorMessage);
                return errorResp;
            }


            // string() reads the whole body and closes it; the text is kept so both parses below
            // can use it.
            String body = response.body().string();

            // A non-null ErrorResp parse is returned ahead of the typed parse, even with status
            // 200 and no error header.
            ErrorResp bodyError = new ErrorResp().fromJson(body);
            if (bodyError != null) {
                return bodyError;
            }
            // rspClass needs an accessible no-argument constructor; if newInstance() fails, the
            // catches below report it.
            return rspClass.newInstance().fromJson(body);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("网络错误");
            errorResp.setDescription(e.getMessage());
            return errorResp;
        } catch (InstantiationException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("没有对应的Model");
            errorResp.setDescription(e.getMessage());
            return errorResp;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("没有对应的Model");
            errorResp.setDescription(e.getMessage());
            return errorResp;
        }

    }

    /**
     * Same flow as getRequest but as a POST with an empty body: parameters still go in the query
     * string, and Content-Type has no charset.
     */
    public <T extends BaseResp> BaseResp postRequest(String url, BaseRequestParam baseRequestParam, Class<T> rspClass) {
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("?").append(baseRequestParam.toUrlQuery());


        HashMap<String, String> headMap = baseRequestParam.toHeads();
        HashMap<String, String> common = new HashMap<>();
        common.put("Content-Type", "application/x-www-form-urlencoded");
        common.put("User-Agent", "G4B-IDS-App-Android");
        common.putAll(headMap);

        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> entry : common.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        Headers headers = builder.build();

        // The empty body has no media type, so the Content-Type from the map is the one sent.
        Request request = new Request.Builder().url(urlBuilder.toString()).post(RequestBody.create(null, "")).headers(headers).build();

        try {
            Response response = okHttpClient.newCall(request).execute();

            String errorCode = response.header("errorCode");
            String errorMessage = response.header("errorMsg");

            // Mirrors the status and header checks in getRequest.
            if ((errorCode == null || errorCode.trim().length() == 0) && !String.valueOf(response.code()).equals("200")) {
                errorCode = String.valueOf(response.code());
                errorMessage = String.format("操作失败，错误码：http status %s", errorCode);
            }

            if (errorCode != null && errorCode.trim().length() > 0 && !errorCode.equals("1")) {
                response.close();
                ErrorResp errorResp = new ErrorResp();
                errorResp.setErrorCode(errorCode);
                errorResp.setErrorMsg(errorMessage);
                return errorResp;
            }


            String body = response.body().string();

            ErrorResp bodyError = new ErrorResp().fromJson(body);
            if (bodyError != null) {
                return bodyError;
            }
            return rspClass.newInstance().fromJson(body);
        } catch (IOException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("网络错误");
            errorResp.setDescription(e.getMessage());
            return errorResp;
        } catch (InstantiationException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("没有对应的Model");
            errorResp.setDescription(e.getMessage());
            return errorResp;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            ErrorResp errorResp = new ErrorResp();
            errorResp.setError("没有对应的Model");
            errorResp.setDescription(e.getMessage());
            return errorResp;
        }

    }
}
