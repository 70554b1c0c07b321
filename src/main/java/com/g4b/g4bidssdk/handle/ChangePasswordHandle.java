/*
 * Public result of a password change: a model Error or a result string.
 */
package com.g4b.g4bidssdk.handle;

public interface ChangePasswordHandle {
    void Error(com.g4b.g4bidssdk.model.Error error);

    void Success(String result);
}
