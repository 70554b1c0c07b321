/*
 * Outcome of refreshing a token: an OpenAM ErrorResp on failure or a result string.
 */
package com.g4b.g4bidssdk.handle;

public interface RefreshToken {
    void Error(com.g4b.g4bidssdk.openam.model.ErrorResp error);

    void Success(String result);
}
