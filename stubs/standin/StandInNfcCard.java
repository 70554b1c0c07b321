/*
 * Stand-in for an ID card held to the phone's NFC: a Robolectric shadow of IsoDep (use it with
 * {@code @Config(shadows = StandInNfcCard.class)}) that answers each APDU as the card would, from
 * its own state (serial, key blocks): select 00 A4 .. 60 02, read serial 00 36, read key blocks
 * 80 B0, internal auth 00 88 00 52 0A F0 00 + 8 bytes, answered with SM3(ri)[0..8] (what the
 * JSecApi stand-in's ProtectRiResp expects). tag() gives the card's NFC-B/IsoDep tag.
 */
package standin;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@Implements(IsoDep.class)
public class StandInNfcCard extends ShadowIsoDep {

    public static byte[] pupi = {0x0A, 0x0B, 0x0C, 0x0D};
    public static byte[] appData = {0x11, 0x22, 0x33, 0x44};
    public static byte[] serial = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
    public static byte[] keyBlock1 = filled(16, 0x21);
    public static byte[] keyBlock2 = filled(16, 0x61);
    /** Each APDU received, in order. */
    public static final java.util.List<byte[]> apdus = new java.util.ArrayList<>();

    /** The card's tag, as the NFC controller reports it: NFC-B (with its ATQB data) and IsoDep. */
    public static Tag tag() {
        Bundle nfcB = new Bundle();
        nfcB.putByteArray(NfcB.EXTRA_APPDATA, appData);
        nfcB.putByteArray(NfcB.EXTRA_PROTINFO, new byte[]{0x00, (byte) 0x81, (byte) 0xC1});
        return Tag.createMockTag(pupi, new int[]{TagTechnology.NFC_B, TagTechnology.ISO_DEP},
                new Bundle[]{nfcB, new Bundle()}, 0);
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] b) {
        synchronized (apdus) {
            apdus.add(b);
        }
        if (starts(b, 0x00, 0xA4, 0x00, 0x00, 0x02)) {
            return b.length == 7 && b[5] == 0x60 && b[6] == 0x02 ? ok() : new byte[]{0x6A, (byte) 0x82};
        }
        if (starts(b, 0x00, 0x36, 0x00, 0x00, 0x08)) return cat(serial, ok());
        if (starts(b, 0x80, 0xB0, 0x00, 0x00, 0x20)) return cat(keyBlock1, keyBlock2, ok());
        if (starts(b, 0x00, 0x88, 0x00, 0x52, 0x0A, 0xF0, 0x00) && b.length == 15) {
            SM3Digest d = new SM3Digest();
            d.update(b, 7, 8);
            byte[] h = new byte[32];
            d.doFinal(h, 0);
            return cat(Arrays.copyOf(h, 8), ok());
        }
        return new byte[]{0x6D, 0x00};
    }

    private static byte[] ok() {
        return new byte[]{(byte) 0x90, 0x00};
    }

    private static boolean starts(byte[] b, int... p) {
        if (b.length < p.length) return false;
        for (int i = 0; i < p.length; i++) if (b[i] != (byte) p[i]) return false;
        return true;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    private static byte[] filled(int n, int start) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (start + i);
        return b;
    }
}
