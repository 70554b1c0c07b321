/* Stand-in replacement for xUtils 2's RequestParams (see HttpUtils): the form fields of a request. */
package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

    private final Map<String, String> bodyParams = new LinkedHashMap<String, String>();

    public Map<String, String> getBodyParams() {
        return bodyParams;
    }
}
