/*
 * Test key material for runs and tests (stand-in for the real keys, which are not in the tree):
 * the SM2 key pair whose public half is KeyConfig's verify key (the stand-in servers sign nonces
 * with the private half), the SM4 key of IdCardVerifier/PacketBuilder, and the app key text
 * (AppKeyProvider, sent as readerCtrlVersion). apply() sets them as the code's settings.
 */
package standin;

import com.bluetooth.model.AppKeyProvider;
import com.bluetooth.model.KeyConfig;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;

import java.math.BigInteger;

public final class TestKeys {

    public static final String SM2_PRIVATE =
            "f5cdc9bf9fae265df06633eed87ee1d7a3f1c090f1e55ddcfb7bd110946a9111";
    public static final String SM2_PUBLIC =
            "044b5fac94b31cbeb056ee3a94ebb8e629235c46ad7e6f7d08a5eb3c2f77895bdc"
            + "514cfbb70f7639ec0d1bed0cc8a42331c056a772d17b180c0f47d70109c686ce";
    public static final String SM4_KEY = "fb2d145f2d20da93aa58e82d22a0d7bf";
    public static final String APP_KEY = "TEST-READER-CTRL-1.0";

    private TestKeys() {
    }

    /** Sets KeyConfig's and AppKeyProvider's settings to the test keys. */
    public static void apply() {
        System.setProperty(KeyConfig.VERIFY_KEY, SM2_PUBLIC);
        System.setProperty(KeyConfig.SM4_KEY, SM4_KEY);
        System.setProperty(AppKeyProvider.APP_KEY, APP_KEY);
    }

    /** SM2 signature (DER, default user id) of data under the test private key. */
    public static byte[] sign(byte[] data) {
        X9ECParameters p = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(p.getCurve(), p.getG(), p.getN(), p.getH());
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ECPrivateKeyParameters(new BigInteger(SM2_PRIVATE, 16), domain));
        signer.update(data, 0, data.length);
        try {
            return signer.generateSignature();
        } catch (CryptoException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A nonce as the identity server sends it: seed16 || flag2 || signature(seed || flag). */
    public static byte[] nonce(byte[] seed16, byte[] flag2) {
        byte[] signed = new byte[18];
        System.arraycopy(seed16, 0, signed, 0, 16);
        System.arraycopy(flag2, 0, signed, 16, 2);
        byte[] sig = sign(signed);
        byte[] out = new byte[18 + sig.length];
        System.arraycopy(signed, 0, out, 0, 18);
        System.arraycopy(sig, 0, out, 18, sig.length);
        return out;
    }

    public static byte[] sm4Key() {
        return Hex.decode(SM4_KEY);
    }
}
