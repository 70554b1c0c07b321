package cn.zaltalor.sdk.wiiauth.net;

import a.ao;
import a.f;

import cn.zaltalor.sdk.wiiauth.keyboard.Logger;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.BaseResp;
import cn.zaltalor.sdk.wiiauth.net.callback.AuthCallback;

import com.c.a.a.b.b_2;
import com.google.a.e;
import com.google.a.q;

/**
 * Parses the JSON response body into the given response type and forwards it to an {@link AuthCallback}.
 */
class AuthJsonCallback<T extends BaseResp> extends b_2 {

    private AuthCallback<T> callback;
    private Class<T> responseType;

    AuthJsonCallback(AuthCallback<T> callback, Class<T> responseType) {
        this.callback = callback;
        this.responseType = responseType;
    }

    /**
     * The caller always gets onFinish first, then onSuccess, even when parsing fails.
     */
    public void parseResponse(String responseString, int key) {
        Logger.logJson(responseString);
        T response = null;
        try {
            // Only q is caught. A body that fails with q leaves response null, so onSuccess
            // receives null and code -1.
            response = new e().a(responseString, responseType);
        } catch (q e) {
            e.printStackTrace();
        }
        callback.onFinish(key);
        // an unparsable body is still delivered, with a null response and code -1
        callback.onSuccess(response, responseString, response != null ? response.getRetCode() : -1);
    }

    @Override
    public void onAfter(int i) {
        super.onAfter(i);
    }

    @Override
    public void onBefore(ao request, int i) {
        super.onBefore(request, i);
        callback.onBefore(request, i);
    }

    /**
     * Errors skip parsing but still call onFinish before onFailure, the same order as the success
     * path.
     */
    @Override
    public void onError(f call, Exception e, int key) {
        callback.onFinish(key);
        callback.onFailure(call, e);
    }

    @Override
    public void onResponse(Object response, int i) {
        // Assumes the base hands over the body as a String; any other type throws
        // ClassCastException here.
        parseResponse((String) response, i);
    }

}
