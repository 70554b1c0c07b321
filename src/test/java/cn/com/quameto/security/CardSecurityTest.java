/*
 * Runs CardSecurity.authenticate against a connected ReaderRig. It checks what authenticate writes
 * into the output arrays supplied by the caller and which numeric code each failing step returns.
 * The single-element arrays act as out-parameters for the path and the lengths. withReply swaps
 * one reader reply through the reader's tamper hook, then reruns the whole authentication with a
 * good cached copy and the photo flag set.
 */
package cn.com.quameto.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.function.BiFunction;

import cn.com.quameto.ReaderRig;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardSecurityTest {

    private static final byte[] SEED = "A40A147AD87CA3DA".getBytes();
    private static final byte[] FLAG = {0x00, 0x2B};

    private final ReaderRig rig = new ReaderRig().connected();
    private final String[] path = new String[1];
    private final short[] fileLength = new short[1];
    private final byte[] copyOut = new byte[285];
    private final byte[] header = new byte[44];
    private final short[] headerLength = new short[1];
    private final byte[] extra = new byte[50];
    private final short[] extraLength = new short[1];

    /**
     * authenticate blocks on reader replies, so it runs through onWorker while the main looper
     * keeps running.
     */
    private int authenticate(CardSecurity security, boolean photo) throws Exception {
        return ReaderRig.onWorker(() -> security.authenticate(rig.service.bleManager, (short) 16, SEED, (short) 2, FLAG,
                path, fileLength, copyOut, headerLength, header, extraLength, extra, photo));
    }

    private int withReply(int firstByte, byte[] body) throws Exception {
        rig.reader.tamper = replaceFor(firstByte, body);
        return authenticate(rig.securityWithCopy(rig.reader.cachedCopy()), true);
    }

    /**
     * Matches requests by their first byte; when that byte is 0, the request's second byte must
     * also equal the last element of body. That last element only selects the request and is cut
     * from the reply, so {0x6A, 0x00, 0xA4} answers requests that start 00 A4 with 6A 00.
     */
    private static BiFunction<byte[], byte[], byte[]> replaceFor(int firstByte, byte[] body) {
        return (request, reply) -> request[0] == (byte) firstByte
                && (firstByte != 0 || request[1] == body[body.length - 1]) ? Arrays.copyOf(body, body.length - 1) : reply;
    }

    @Test
    public void authenticateReadsTheCardAndProtectsItsAnswer() throws Exception {
        byte[] copy = rig.reader.cachedCopy();
        CardSecurity security = rig.securityWithCopy(copy);

        assertEquals(0, authenticate(security, true));

        // The expected header is cardId (4 bytes), serial (8 bytes) and both key blocks (16 bytes
        // each), 44 bytes in all.
        byte[] expectedHeader = new byte[44];
        System.arraycopy(rig.reader.cardId, 0, expectedHeader, 0, 4);
        System.arraycopy(rig.reader.serial, 0, expectedHeader, 4, 8);
        System.arraycopy(rig.reader.keyBlock1, 0, expectedHeader, 12, 16);
        System.arraycopy(rig.reader.keyBlock2, 0, expectedHeader, 28, 16);
        assertArrayEquals(expectedHeader, header);
        assertEquals(44, headerLength[0]);
        assertTrue(path[0].endsWith("/CTID/" + rig.reader.cachedCopyName()));
        assertArrayEquals(copy, copyOut);
        assertEquals(285, fileLength[0]);
        // extra starts with the 16-byte SEED followed by the 2-byte FLAG, and extraLength reports
        // all 50 bytes.
        assertArrayEquals(SEED, Arrays.copyOf(extra, 16));
        assertArrayEquals(FLAG, Arrays.copyOfRange(extra, 16, 18));
        assertEquals(50, extraLength[0]);
        // Of the 10 requests, 5 are 22-byte frames with 0x88 at index 6.
        long writes = rig.reader.requests.stream().filter(f -> f.length == 22 && f[6] == (byte) 0x88).count();
        assertEquals(5, writes);
        assertEquals(10, rig.reader.requests.size());
    }

    @Test
    public void eachStepReportsItsOwnErrorCode() throws Exception {
        rig.reader.cardPresent = false;
        assertEquals(1, authenticate(rig.securityWithCopy(rig.reader.cachedCopy()), true));
        rig.reader.cardPresent = true;

        // Each code matches the step that fails: 1 when no card is present, 2 for a 09 00 reply to
        // the 0x1D request, 3 and 4 for altered select replies, and 5 for the 0x80 request.
        assertEquals(2, withReply(0x1D, new byte[]{0x09, 0x00, 0}));
        // the select-file reply 6A 00 carries a zero status byte, so it reaches the check
        assertEquals(3, withReply(0x00, new byte[]{0x6A, 0x00, (byte) 0xA4}));
        assertEquals(4, withReply(0x00, new byte[]{(byte) 0x90, 0x00, 0x36}));
        assertEquals(5, withReply(0x80, new byte[]{(byte) 0x90, 0x00, 0}));
        rig.reader.tamper = null;

        // Code 7 comes back when the cached copy is missing or is one byte short of 285.
        assertEquals(7, authenticate(rig.securityWithCopy(null), true));
        assertEquals(7, authenticate(rig.securityWithCopy(new byte[284]), true));
        // without the photo flag the cached copy is not needed
        assertEquals(0, authenticate(rig.securityWithCopy(null), false));

        // Flipping one bit at index 150 makes the copy differ from the card's data, which gives
        // code 8.
        byte[] otherCardsCopy = rig.reader.cachedCopy();
        otherCardsCopy[150] ^= 1;
        assertEquals(8, authenticate(rig.securityWithCopy(otherCardsCopy), true));

        // Codes 9 and 10 come from replacing the replies to requests that start 00 88.
        assertEquals(9, withReply(0x00, new byte[]{0x69, (byte) 0x85, (byte) 0x88}));
        assertEquals(10, withReply(0x00, new byte[]{1, 2, 3, 4, 5, 6, 7, 8, (byte) 0x90, 0x00, (byte) 0x88}));
    }
}
