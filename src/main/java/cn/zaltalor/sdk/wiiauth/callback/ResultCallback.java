package cn.zaltalor.sdk.wiiauth.callback;

/**
 * Hands a page's result to its activity.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
