/*
 * Callback pair: Error receives an Error model object, Success a raw HashMap result.
 */
package com.g4b.g4bidssdk.handle;

import java.util.HashMap;

public interface LoginHandle {
    void Error(com.g4b.g4bidssdk.model.Error error);

    void Success(HashMap result);
}
