package com.g4b.g4bidssdk;

/**
 * Outcome of asking for the app's permissions.
 */
public interface gainHandler {
    void gainSuccess();

    void gainFaild();
}
