package com.g4b.g4bidssdk.cau.handle;

/**
 * Outcome of a real-name check: a message either way.
 */
public interface RealNameVerifyUtilHandle {
    void Error(String error);
    void Success(String msg);
}
