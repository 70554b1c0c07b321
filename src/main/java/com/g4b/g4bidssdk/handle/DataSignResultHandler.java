/*
 * Outcome of a data signing result: an error message or a result string.
 */
package com.g4b.g4bidssdk.handle;

public interface DataSignResultHandler {
    void onError(String error);

    void onSuccess(String result);
}
