package com.g4b.g4bidssdk.openam.model;

/**
 * An OpenAM reply model. fromJson is called on a throw-away instance and returns a new object: the
 * model on success, otherwise an ErrorResp.
 */
public interface BaseResp {
    BaseResp fromJson(String json);
}
