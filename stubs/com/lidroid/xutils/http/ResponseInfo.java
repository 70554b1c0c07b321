/* Stand-in replacement for xUtils 2's ResponseInfo (see HttpUtils): the body of a reply. */
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
