package cn.zaltalor.sdk.wiiauth.net.callback;

import a.ao;
import a.f;

/**
 * Subclasses must implement onSuccess and onFailure; onFinish and onBefore are optional no-ops.
 */
public abstract class AuthCallback<T> {
    public abstract void onSuccess(T response, String responseString, int retCode);

    public abstract void onFailure(f call, Exception e);

    public void onFinish(int key) {

    }

    public void onBefore(ao request, int key) {

    }
}
