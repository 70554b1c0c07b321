/*
 * Replacement for the OkHttpUtils HTTP wrapper (com.zhy.http.okhttp), which no registry serves:
 * the common part of its request builders.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    protected Request.Builder requestBuilder() {
        return new Request.Builder().url(url).tag(tag);
    }

    public abstract RequestCall build();
}
