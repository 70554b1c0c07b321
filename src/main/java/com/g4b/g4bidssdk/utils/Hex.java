/*
 * Static hex conversion helpers that all delegate to one shared HexEncoder instance. They either
 * write to a caller's OutputStream or collect the output into a byte array or String.
 */
package com.g4b.g4bidssdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Hex
{
    private static final HexEncoder  encoder = new HexEncoder();

    public static int decode(
        String     data,
        OutputStream out)
        throws IOException
    {
        return encoder.decode(data, out);
    }

    /**
     * Exceptions during decoding are printed and swallowed. The returned array holds whatever was
     * written before the failure, which may be nothing.
     */
    public static byte[] decode(String hexStr){
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Hex.decode(hexStr,bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes.toByteArray();
    }

    public static byte[] decode(byte[] data) {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        try {
            encoder.decode(data, 0, data.length, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    public static int encode(
        byte[]      data,
        int         off,
        int         length,
        OutputStream    out)
        throws IOException
    {
        return encoder.encode(data, off, length, out);
    }

    public static int encode(
        byte[]      data,
        OutputStream    out)
        throws IOException
    {
        return encoder.encode(data, 0, data.length, out);
    }
    public static byte[] encode(byte[] data) {
        return encode(data, 0, data.length);
    }
    /**
     * Like the decode helpers, a failure here is printed and whatever was encoded so far is
     * returned.
     */
    public static byte[] encode(byte[] data, int off, int length)
    {
        ByteArrayOutputStream out=new ByteArrayOutputStream();
        try {
            encoder.encode(data, off, length, out);
        }catch (Exception e){
             e.printStackTrace();
        }
        return out.toByteArray();
    }

    public static String toHexString(byte[] data) {
        return toHexString(data, 0, data.length);
    }

    public static String toHexString(byte[] data, int off, int length)
    {
        byte[] encoded = encode(data, off, length);
        // Converts the encoded bytes to text with the platform default charset.
        return new String(encoded);
    }

}
