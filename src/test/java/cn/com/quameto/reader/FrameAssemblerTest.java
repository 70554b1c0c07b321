/*
 * Feeds FrameAssembler whole short frames and long frames cut into 20-byte pieces, and records
 * each delivery's ok flag and bytes through its PacketListener. The reader's frame helper wraps a
 * body in 7 more bytes, so body(34) becomes the 41-byte frame that is cut at 20 and 40.
 * processFrame returns true while it is waiting for more pieces. Corrupted frames, wrong piece
 * sizes, stray pieces and pieces that arrive 500 ms or more apart must all be dropped without any
 * listener call.
 */
package cn.com.quameto.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInBleReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameAssemblerTest {

    private final List<Boolean> oks = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private final FrameAssembler assembler = new FrameAssembler(new PacketListener() {
        @Override
        public void onPacket(boolean ok, byte[] frame) {
            oks.add(ok);
            frames.add(frame);
        }
    });

    /**
     * Body bytes run 0x40, 0x41 and so on, and end in a zero byte, like the 90 00 reply that is
     * delivered with ok true.
     */
    private static byte[] body(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (0x40 + i);
        b[n - 1] = 0;
        return b;
    }

    private void feed(byte[] frame, int from, int to) {
        assembler.processFrame(Arrays.copyOfRange(frame, from, to));
    }

    @Test
    public void shortFrameIsDeliveredWithItsStatus() {
        byte[] good = StandInBleReader.frame(new byte[]{(byte) 0x90, 0x00});
        byte[] failed = StandInBleReader.frame(new byte[]{0x6A, (byte) 0x82});

        // A complete short frame returns false because nothing is pending. 90 00 is delivered with
        // ok true and 6A 82 with ok false, each with the whole frame.
        assertFalse(assembler.processFrame(good));
        assembler.processFrame(failed);

        assertEquals(Arrays.asList(true, false), oks);
        assertArrayEquals(good, frames.get(0));
        assertArrayEquals(failed, frames.get(1));
    }

    @Test
    public void shortFramesFailingTheirChecksAreDropped() {
        byte[] good = StandInBleReader.frame(new byte[]{(byte) 0x90, 0x00});
        byte[] badXor = good.clone();
        badXor[7] ^= 1;
        byte[] noEtx = good.clone();
        noEtx[8] = 4;
        // wrongHeader changes byte 4 and also flips the same bit of byte 7 that badXor flips; like
        // the other five cases, it must produce no delivery.
        byte[] wrongHeader = StandInBleReader.frame(new byte[]{(byte) 0x90, 0x00});
        wrongHeader[4] = 1;
        wrongHeader[7] ^= 1;
        byte[] tooShort = {2, 0, 7, 1, 0, 6, 3};
        byte[] noStx = good.clone();
        noStx[0] = 5;

        // The last case is the good frame cut to 8 bytes.
        for (byte[] f : new byte[][]{badXor, noEtx, wrongHeader, tooShort, noStx, Arrays.copyOf(good, 8)}) {
            assembler.processFrame(f);
        }

        assertTrue(oks.isEmpty());
    }

    @Test
    public void longFrameIsReassembledFromTwentyBytePieces() {
        byte[] frame = StandInBleReader.frame(body(34));

        // The first 20 bytes return true because the frame needs 21 more; the 1-byte third piece
        // completes it.
        assertTrue(assembler.processFrame(Arrays.copyOf(frame, 20)));
        feed(frame, 20, 40);
        feed(frame, 40, 41);

        assertEquals(Arrays.asList(true), oks);
        assertArrayEquals(frame, frames.get(0));
    }

    @Test
    public void longFramesWithBadPiecesOrChecksumAreDropped() {
        byte[] frame = StandInBleReader.frame(body(34));
        byte[] badXor = frame.clone();
        badXor[39] ^= 1;

        // The 19-byte start is ignored, and a fresh start followed by a 19-byte piece is dropped.
        // The next three pieces complete the one delivery, and the repeated last piece has no
        // frame to join. The badXor pieces fail the checksum, and the 22-byte piece overruns the
        // declared length, so only one frame is delivered.
        feed(frame, 0, 19);
        feed(frame, 0, 20);
        feed(frame, 20, 39);
        feed(frame, 0, 20);
        feed(frame, 20, 40);
        feed(frame, 40, 41);
        feed(frame, 40, 41);
        feed(badXor, 0, 20);
        feed(badXor, 20, 40);
        feed(badXor, 40, 41);
        feed(frame, 0, 20);
        feed(frame, 20, 42); // a 22-byte piece: more bytes than the frame declares

        assertEquals(Arrays.asList(true), oks);
        assertArrayEquals(frame, frames.get(0));
    }

    @Test
    public void piecesMustFollowWithin500Ms() {
        byte[] frame = StandInBleReader.frame(body(34));

        // Gaps of 499 ms between pieces are accepted, so the first frame completes.
        feed(frame, 0, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        feed(frame, 20, 40);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        feed(frame, 40, 41);
        assertEquals(1, oks.size());

        feed(frame, 0, 20);
        // A 500 ms gap drops the partial frame, so the later pieces complete nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        feed(frame, 20, 40);
        feed(frame, 40, 41);
        assertEquals(1, oks.size());
    }
}
