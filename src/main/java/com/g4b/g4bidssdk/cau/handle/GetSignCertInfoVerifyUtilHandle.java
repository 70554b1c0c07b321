/*
 * Callback pair: Error takes a message, Success a raw HashMap.
 */
package com.g4b.g4bidssdk.cau.handle;

import java.util.HashMap;

public interface GetSignCertInfoVerifyUtilHandle {
    void Error(String error);
    void Success(HashMap resultMap);
}
