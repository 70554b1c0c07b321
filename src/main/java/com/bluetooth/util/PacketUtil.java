/*
 * Static byte helpers for packets: upper-case hex text, big-endian encoding of a short, and
 * joining arrays in order.
 */
package com.bluetooth.util;

/**
 * 数据包工具类
 */
public class PacketUtil {

    /** Upper-case hex text of the bytes. */
    public static String bytesToString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /** 2 bytes, big-endian. */
    public static byte[] shortToBytes(short value) {
        // Example: 0x1234 gives {0x12, 0x34}; each cast keeps only the low 8 bits of the shifted
        // value.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static byte[] concat(byte[]... parts) {
        int n = 0;
        // The first pass sizes the output so it is allocated once; a null part throws
        // NullPointerException.
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int pos = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, pos, p.length);
            pos += p.length;
        }
        return out;
    }
}
