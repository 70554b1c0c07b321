/*
 * Tests IdCardVerifier.handleCommand against a connected ReaderRig, and tests
 * PacketBuilder.buildPacket. Nonces come from TestKeys.nonce(SEED, FLAG), and verify() runs each
 * command through ReaderRig.onWorker. The sm3, sm4Decrypt and hex helpers use BouncyCastle
 * directly, so expected values are computed independently of the code under test. Status 0 to 3 is
 * checked against card presence, the cached copy, the photo argument, a tampered signature and a
 * missing SM4 key.
 */
package com.bluetooth.verify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.bluetooth.model.KeyConfig;
import com.bluetooth.model.ResultModel;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.com.quameto.ReaderRig;
import cn.com.quameto.security.CardSecurity;
import standin.TestKeys;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdCardVerifierTest {

    /**
     * 16 ASCII bytes, so hex(SEED) is 32 hex digits in the decrypted text.
     */
    private static final byte[] SEED = "A40A147AD87CA3DA".getBytes();
    /**
     * Two bytes that follow the seed when the nonce is built.
     */
    private static final byte[] FLAG = {0x00, 0x2B};

    /**
     * JUnit creates a new instance for each test, so every test gets its own connected reader.
     */
    private final ReaderRig rig = new ReaderRig().connected();

    /**
     * The nonce length is passed as a short alongside the nonce and the photo argument.
     */
    private ResultModel verify(CardSecurity security, byte[] nonce, int photo) throws Exception {
        return ReaderRig.onWorker(() -> new IdCardVerifier().handleCommand(rig.service.bleManager, security,
                (short) nonce.length, nonce, photo));
    }

    /**
     * Uppercase, two digits per byte, the same as the hex strings the verifier produces.
     */
    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    /**
     * SM3 produces a 32-byte digest.
     */
    private static byte[] sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    /**
     * Decodes Base64, then decrypts SM4 with padding under the test key; getOutputSize is only an
     * upper bound, so the processBytes and doFinal counts give the real length once the padding is
     * removed.
     */
    private static String sm4Decrypt(byte[] base64) throws Exception {
        byte[] data = Base64.decode(base64, Base64.DEFAULT);
        PaddedBufferedBlockCipher c = new PaddedBufferedBlockCipher(new SM4Engine());
        c.init(false, new KeyParameter(TestKeys.sm4Key()));
        byte[] out = new byte[c.getOutputSize(data.length)];
        int n = c.processBytes(data, 0, data.length, out, 0);
        n += c.doFinal(out, n);
        return new String(out, 0, n, StandardCharsets.UTF_8);
    }

    @Test
    public void signedNonceGivesTheCardsVerifyData() throws Exception {
        // The same cached copy is given to security and later compared with the start of idData.
        byte[] copy = rig.reader.cachedCopy();
        CardSecurity security = rig.securityWithCopy(copy);

        ResultModel result = verify(security, TestKeys.nonce(SEED, FLAG), 1);

        assertEquals(Integer.valueOf(0), result.getStatus());
        assertTrue(result.getWzPath().endsWith(rig.reader.cachedCopyName()));
        // dnData is the hex of the SM3 digest of keyBlock1's uppercase hex text, not of its raw
        // bytes.
        assertEquals(hex(sm3(hex(rig.reader.keyBlock1).getBytes())), result.getDnData());
        byte[] idData = result.getIdData();
        // idData is the 285-byte cached copy unchanged, followed by Base64 SM4 cipher text.
        assertArrayEquals(copy, Arrays.copyOf(idData, 285));
        String plain = sm4Decrypt(Arrays.copyOfRange(idData, 285, idData.length));
        String header = hex(rig.reader.cardId) + hex(rig.reader.serial) + hex(rig.reader.keyBlock1) + hex(rig.reader.keyBlock2);
        // The plain text starts with cardId, serial, keyBlock1 and keyBlock2 in hex, followed by
        // the seed and flag twice.
        assertTrue(plain.startsWith(header + hex(SEED) + hex(FLAG) + hex(SEED) + hex(FLAG)));
        // That is 224 characters in all.
        assertEquals(88 + 36 + 100, plain.length());
    }

    @Test
    public void statusFollowsTheCardAndTheCachedCopy() throws Exception {
        byte[] nonce = TestKeys.nonce(SEED, FLAG);
        // With no cached copy and photo 1 the status is 2, but dnData is still filled in.
        ResultModel noCopy = verify(rig.securityWithCopy(null), nonce, 1);
        assertEquals(Integer.valueOf(2), noCopy.getStatus());
        assertEquals(hex(sm3(hex(rig.reader.keyBlock1).getBytes())), noCopy.getDnData());

        // Photo 0 gives 0 even without a copy, and photo 2 gives 3.
        assertEquals(Integer.valueOf(0), verify(rig.securityWithCopy(null), nonce, 0).getStatus());
        assertEquals(Integer.valueOf(3), verify(rig.securityWithCopy(null), nonce, 2).getStatus());

        // With the card absent the status is 1.
        rig.reader.cardPresent = false;
        assertEquals(Integer.valueOf(1), verify(rig.securityWithCopy(null), nonce, 1).getStatus());
    }

    @Test
    public void nonceWithABadSignatureNeverReachesTheCard() throws Exception {
        byte[] nonce = TestKeys.nonce(SEED, FLAG);
        // Flipping one bit of the fourth byte breaks the signature, so the result is 3 with no ID
        // data and no request sent to the reader.
        nonce[3] ^= 1;

        ResultModel result = verify(rig.securityWithCopy(rig.reader.cachedCopy()), nonce, 1);

        assertEquals(Integer.valueOf(3), result.getStatus());
        assertNull(result.getIdData());
        assertTrue(rig.reader.requests.isEmpty());
    }

    @Test
    public void failedSignatureOrEncryptionIsNeverReportedAsSuccess() throws Exception {
        byte[] nonce = TestKeys.nonce(SEED, FLAG);
        byte[] bad = nonce.clone();
        bad[3] ^= 1;
        CardSecurity security = rig.securityWithCopy(rig.reader.cachedCopy());
        IdCardVerifier verifier = new IdCardVerifier();
        // The same verifier instance gives 0 and then 3, so a success leaves no state that hides a
        // later bad signature.
        assertEquals(Integer.valueOf(0), ReaderRig.onWorker(() -> verifier.handleCommand(rig.service.bleManager,
                security, (short) nonce.length, nonce, 1)).getStatus());
        assertEquals(Integer.valueOf(3), ReaderRig.onWorker(() -> verifier.handleCommand(rig.service.bleManager,
                security, (short) bad.length, bad, 1)).getStatus());

        // Without the SM4 key property the status is 1; finally restores the keys for the tests
        // that follow.
        System.clearProperty(KeyConfig.SM4_KEY); // no SM4 key: the ID data cannot be encrypted
        try {
            assertEquals(Integer.valueOf(1), verify(security, nonce, 1).getStatus());
        } finally {
            TestKeys.apply();
        }
    }

    @Test
    public void packetCarriesTheSm4TextOfTheCodeAndSeed() throws Exception {
        // Sets the keys here so the test does not depend on test order.
        TestKeys.apply();
        byte[] nonce = TestKeys.nonce(SEED, FLAG);
        byte[] code = "123456".getBytes();

        // The packet is a 2-byte big-endian length, the cipher text, then two zero bytes, so the
        // length equals the total minus 4.
        byte[] packet = new PacketBuilder().buildPacket((short) nonce.length, nonce, code);

        // For example, 0x01 and 0x20 give 288.
        int len = (packet[0] & 0xFF) << 8 | packet[1] & 0xFF;
        assertEquals(packet.length - 4, len);
        assertArrayEquals(new byte[2], Arrays.copyOfRange(packet, packet.length - 2, packet.length));
        String plain = sm4Decrypt(Arrays.copyOfRange(packet, 2, 2 + len));
        // Base64.DEFAULT ends with a newline, so the 32-byte digest gives 44 characters plus "\n",
        // followed by the 32 hex digits of the seed.
        assertEquals(Base64.encodeToString(sm3(code), Base64.DEFAULT) + hex(SEED), plain);
        // A declared length of 3 makes buildPacket return null.
        assertNull(new PacketBuilder().buildPacket((short) 3, nonce, code));
    }
}
