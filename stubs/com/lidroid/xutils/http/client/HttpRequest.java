/* Stand-in replacement for xUtils 2's HttpRequest (see HttpUtils): only its method names. */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
