package cn.zaltalor.sdk.wiiauth.net;

import okhttp3.Call;
import okhttp3.Request;

import cn.zaltalor.sdk.wiiauth.keyboard.Logger;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.BaseResp;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zhy.http.okhttp.callback.StringCallback;

/**
 * Parses the JSON response body into the given response type and forwards it to an {@link AuthCallback}.
 */
class AuthJsonCallback<T extends BaseResp> extends StringCallback {

    private AuthCallback<T> callback;
    private Class<T> responseType;

    AuthJsonCallback(AuthCallback<T> callback, Class<T> responseType) {
        this.callback = callback;
        this.responseType = responseType;
    }

    /**
     * The caller always gets onFinish first, then onSuccess, even when parsing fails.
     */
    public void parseResponse(String responseString, int id) {
        Logger.logJson(responseString);
        T response = null;
        try {
            // Only JsonSyntaxException is caught. A body that fails with it leaves response null,
            // so onSuccess receives null and code -1.
            response = new Gson().fromJson(responseString, responseType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        callback.onFinish(id);
        // an unparsable body is still delivered, with a null response and code -1
        callback.onSuccess(response, responseString, response != null ? response.getRetCode() : -1);
    }

    @Override
    public void onAfter(int id) {
        super.onAfter(id);
    }

    @Override
    public void onBefore(Request request, int id) {
        super.onBefore(request, id);
        callback.onBefore(request, id);
    }

    /**
     * Errors skip parsing but still call onFinish before onFailure, the same order as the success
     * path.
     */
    @Override
    public void onError(Call call, Exception e, int id) {
        callback.onFinish(id);
        callback.onFailure(call, e);
    }

    @Override
    public void onResponse(String response, int id) {
        // The base hands over the body as a String.
        parseResponse(response, id);
    }

}
