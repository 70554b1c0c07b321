package cn.zaltalor.sdk.wiiauth.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcB;

import cn.com.quameto.reader.BleManager;
import cn.com.quameto.reader.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The card reader's link over the phone's NFC, for CardSecurity: it takes the reader frames
 * (02, length, 01 00, body, XOR, 03) and carries each body to the ID card over IsoDep. The reader's
 * own steps are done by the NFC controller, so REQB (05 ..) is answered with the card's ATQB from
 * the tag, and ATTRIB (1D ..) by connecting IsoDep.
 */
public class NfcCardLink extends BleManager {
    private final Tag tag;
    private final IsoDep isoDep;

    public NfcCardLink(Context context, Tag tag) {
        super(context);
        this.tag = tag;
        this.isoDep = IsoDep.get(tag);
    }

    @Override
    public void send(byte[] frame, ResponseListener listener) {
        byte[] body = Arrays.copyOfRange(frame, 5, frame.length - 2);
        byte[] reply;
        try {
            if (body[0] == 0x05) {
                NfcB nfcB = NfcB.get(tag);
                reply = concat(new byte[]{0x50}, tag.getId(), nfcB.getApplicationData(), nfcB.getProtocolInfo());
            } else if (body[0] == 0x1D) {
                if (!isoDep.isConnected()) isoDep.connect();
                reply = new byte[]{0x08, 0x00};
            } else {
                reply = isoDep.transceive(body);
            }
        } catch (IOException | RuntimeException e) {
            listener.onResponse(false, null);
            return;
        }
        listener.onResponse(true, frame(reply));
    }

    @Override
    public int getStatus() {
        return isoDep != null && isoDep.isConnected() ? 2 : 0;
    }

    @Override
    public void disconnect() {
        try {
            if (isoDep != null) isoDep.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static byte[] frame(byte[] body) {
        int n = body.length + 7;
        byte[] f = new byte[n];
        f[0] = 2;
        f[1] = (byte) (n >> 8);
        f[2] = (byte) n;
        f[3] = 1;
        System.arraycopy(body, 0, f, 5, body.length);
        for (int i = 0; i < n - 2; i++) f[n - 2] ^= f[i];
        f[n - 1] = 3;
        return f;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
