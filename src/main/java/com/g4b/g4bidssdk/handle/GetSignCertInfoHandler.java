/*
 * Callback interface: onError receives a message string, onSuccess a raw HashMap of results.
 */
package com.g4b.g4bidssdk.handle;

import java.util.HashMap;

public interface GetSignCertInfoHandler {
    public void onError(String msg);
    public void onSuccess(HashMap certInfo);
}
