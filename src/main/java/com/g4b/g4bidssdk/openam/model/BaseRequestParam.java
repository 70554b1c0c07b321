package com.g4b.g4bidssdk.openam.model;

import java.util.HashMap;

/**
 * An OpenAM request: extra headers and the query string (without the leading ?) that OpenamNet
 * appends to the URL.
 */
public abstract class BaseRequestParam {
    public abstract HashMap<String, String> toHeads();

    public abstract String toUrlQuery();
}
