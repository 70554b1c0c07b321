/*
 * Receives request events from AuthJsonCallback: onBefore first, then onFinish, then onSuccess or
 * onFailure; the two hooks do nothing by default.
 */
package cn.zaltalor.sdk.wiiauth.net.callback;

import okhttp3.Call;
import okhttp3.Request;

public abstract class AuthCallback<T> {
    public abstract void onSuccess(T response, String responseString, int retCode);

    public abstract void onFailure(Call call, Exception e);

    public void onFinish(int id) {

    }

    public void onBefore(Request request, int id) {

    }
}
