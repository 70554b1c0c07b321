package com.g4b.g4bidssdk.cau.model;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * A CAU request: extra headers and the JSON body that CauNet posts.
 */
public abstract class BaseRequestParam {
    public abstract HashMap<String, String> toHeads();

    public abstract JSONObject toJsonQuery();
}
