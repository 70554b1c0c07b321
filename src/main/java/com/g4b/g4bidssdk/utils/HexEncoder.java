/*
 * Converts bytes to hex digits and back, writing the result to an OutputStream. encode emits two
 * ASCII digits per byte, high nibble first. decode pairs digits into bytes and accepts either
 * letter case, because Character.digit takes both. It throws IOException on any non-hex character
 * or on an odd digit count, and bytes already written stay in the stream.
 */
package com.g4b.g4bidssdk.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Lower-case hex codec for Hex: each method returns the number of bytes written; decoding skips
 * whitespace.
 */
public class HexEncoder {
    private static final byte[] DIGITS = "0123456789abcdef".getBytes();

    public int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        for (int i = off; i < off + length; i++) {
            // Example: for 0xA5 the masked shift gives 10 and the low mask gives 5, so 'a' is
            // written, then '5'. The mask clears the sign bits that the arithmetic shift copies in
            // from a negative byte.
            out.write(DIGITS[(data[i] >> 4) & 0xf]);
            out.write(DIGITS[data[i] & 0xf]);
        }
        return length * 2;
    }

    public int decode(byte[] data, int off, int length, OutputStream out) throws IOException {
        int written = 0;
        int high = -1;
        for (int i = off; i < off + length; i++) {
            char c = (char) data[i];
            if (Character.isWhitespace(c)) {
                continue;
            }
            int value = Character.digit(c, 16);
            if (value < 0) {
                throw new IOException("invalid hex character: " + c);
            }
            // high holds the pending first digit of a pair; -1 means no digit is waiting.
            if (high < 0) {
                high = value;
            } else {
                out.write((high << 4) | value);
                high = -1;
                written++;
            }
        }
        if (high >= 0) {
            throw new IOException("odd number of hex digits");
        }
        return written;
    }

    public int decode(String data, OutputStream out) throws IOException {
        byte[] bytes = data.getBytes();
        return decode(bytes, 0, bytes.length, out);
    }
}
