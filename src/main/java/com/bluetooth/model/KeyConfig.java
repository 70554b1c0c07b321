package com.bluetooth.model;

import org.bouncycastle.util.encoders.Hex;

/**
 * 验证密钥配置: the key values come from the settings named here (hex), none is built in.
 */
public class KeyConfig {

    /** SM2 public key (uncompressed 04||X||Y, hex) that signs the server's nonce. */
    public static final String VERIFY_KEY = "com.bluetooth.verifyKey";
    /** SM4 key (16 bytes, hex) of the ID data and the auth-code packet. */
    public static final String SM4_KEY = "com.bluetooth.sm4Key";

    public byte[] getVerifyKey() {
        return setting(VERIFY_KEY);
    }

    public byte[] getSm4Key() {
        return setting(SM4_KEY);
    }

    private static byte[] setting(String name) {
        String value = System.getProperty(name);
        return value == null ? null : Hex.decode(value);
    }
}
