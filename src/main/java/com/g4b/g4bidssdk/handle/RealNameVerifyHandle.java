/*
 * Outcome of a real-name check: an error message or a result string.
 */
package com.g4b.g4bidssdk.handle;

public interface RealNameVerifyHandle {
    void Error(String error);

    void Success(String result);
}
