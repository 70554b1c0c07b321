package com.bluetooth.model;

import java.nio.charset.StandardCharsets;

/**
 * 读卡控件版本/应用密钥: read from the setting named here, none is built in.
 */
public class AppKeyProvider {

    public static final String APP_KEY = "com.bluetooth.appKey";

    public byte[] getKeyBytes() {
        String value = System.getProperty(APP_KEY);
        return value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }
}
