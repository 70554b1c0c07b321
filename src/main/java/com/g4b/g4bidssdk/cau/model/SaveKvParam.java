/*
 * Carries a source, value and signature for a key-value save request as a three-key JSON body,
 * with no headers. Each getter feeds the body key of the same name, and a failed put is logged
 * while the partly filled body is still returned.
 */
package com.g4b.g4bidssdk.cau.model;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveKvParam extends BaseRequestParam {
    private static final String TAG = "SaveKvParam";

    String source;
    String value;
    String signature;


    public String getSignature() {
        return signature;
    }

    public String getSource() {
        return source;
    }

    public String getValue() {
        return value;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setValue(String value) {
        this.value = value;
    }


    @Override
    public HashMap<String, String> toHeads() {
        // The empty header map means this request carries no bearer token.
        HashMap<String, String> map = new HashMap<>();
        return map;
    }

    @Override
    public JSONObject toJsonQuery() {
        JSONObject result = new JSONObject();
        try {
            // Unset fields are null, and org.json's put drops a key whose value is null. So a
            // missing signature results in no signature key at all, rather than a null entry.
            result.put("source", getSource());
            result.put("value", getValue());
            result.put("signature", getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i(TAG, "toJsonQuery: 异常出现");
        }
        return result;
    }
}
