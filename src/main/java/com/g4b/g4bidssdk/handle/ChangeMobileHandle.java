/*
 * Public result of a mobile number change: a model Error or a result string.
 */
package com.g4b.g4bidssdk.handle;

public interface ChangeMobileHandle {
    void Error(com.g4b.g4bidssdk.model.Error error);

    void Success(String result);
}
