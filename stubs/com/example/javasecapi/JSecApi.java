/*
 * Replacement for the vendor's native card-security wrapper com.example.javasecapi.JSecApi.
 * digest("SM3") is real SM3 (BouncyCastle). RiCalc and ProtectRiResp are plain stand-ins for the
 * vendor's card algorithms, computed from their inputs:
 * RiCalc accepts the cached copy only when its a-part is SM3(header) (the copy of this card) and
 * gives ri = SM3(header || b || flag)[0..8]; ProtectRiResp accepts the card's answer only when it is
 * SM3(ri)[0..8] (what the stand-in card answers) and gives SM3(seed || ri || cardResp).
 */
package com.example.javasecapi;

import org.bouncycastle.crypto.digests.SM3Digest;

import java.util.Arrays;

public class JSecApi {

    public byte[] digest(String alg, byte[] data) throws Exception {
        if (!"SM3".equals(alg)) throw new Exception("unsupported digest " + alg);
        return sm3(data);
    }

    public static int RiCalc(byte[] header, byte[] a, byte[] b, byte[] flag, byte[] out) {
        if (header == null || header.length != 44 || a == null || a.length != 32 || b == null
                || b.length != 32 || flag == null || flag.length != 2 || out == null || out.length < 8) {
            return 1;
        }
        if (!Arrays.equals(a, sm3(header))) return 2;
        System.arraycopy(sm3(header, b, flag), 0, out, 0, 8);
        return 0;
    }

    public static int ProtectRiResp(byte[] seed, byte[] ri, byte[] cardResp, byte[] out) {
        if (seed == null || seed.length != 16 || ri == null || ri.length != 8 || cardResp == null
                || cardResp.length != 8 || out == null || out.length < 32) {
            return 1;
        }
        if (!Arrays.equals(cardResp, Arrays.copyOf(sm3(ri), 8))) return 2;
        System.arraycopy(sm3(seed, ri, cardResp), 0, out, 0, 32);
        return 0;
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest d = new SM3Digest();
        for (byte[] p : parts) d.update(p, 0, p.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }
}
