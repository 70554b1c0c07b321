/*
 * Replacement for the vendor's native crypto wrapper com.example.sdtverify.sdtVerify, on
 * BouncyCastle: SM3 digest, SM4-ECB encryption (PKCS#7 padding) and SM2 signature check.
 */
package com.example.sdtverify;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.signers.SM2Signer;

public class sdtVerify {

    /** Digest: "SM3". */
    public byte[] a(String alg, byte[] data) {
        if (!"SM3".equals(alg)) return null;
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    /** Encryption: "SM4_ECB" with a 16-byte key. */
    public byte[] a(String alg, byte[] key, byte[] data) {
        if (!"SM4_ECB".equals(alg) || key == null) return null;
        try {
            PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new SM4Engine());
            c.init(true, new KeyParameter(key));
            byte[] out = new byte[c.getOutputSize(data.length)];
            int n = c.processBytes(data, 0, data.length, out, 0);
            c.doFinal(out, n);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /** SM2 check of a DER signature under an uncompressed public key: 0 when valid. */
    public int a(byte[] publicKey, byte[] plain, int plainLen, byte[] sig, int sigLen) {
        try {
            X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
            ECDomainParameters domain = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
            SM2Signer signer = new SM2Signer();
            signer.init(false, new ECPublicKeyParameters(p.getCurve().decodePoint(publicKey), domain));
            signer.update(plain, 0, plainLen);
            byte[] s = new byte[sigLen];
            System.arraycopy(sig, 0, s, 0, sigLen);
            return signer.verifySignature(s) ? 0 : 1;
        } catch (Exception e) {
            return 2;
        }
    }
}
