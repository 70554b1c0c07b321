/*
 * Stand-in for the BLE ID-card reader (a "UNISMES" reader with an ID card on it): a GATT peer on
 * Robolectric's Bluetooth shadows. It advertises its name, offers service FEE0 with notify FEE1 and
 * write FEE2, reassembles the pieces written to FEE2 into request frames
 * (02, length, 01 00, body, XOR, 03) and answers each frame as a card would, from its own state
 * (card id, serial, key blocks), with the checksum computed. Replies of up to 20 bytes are one
 * notification; longer ones are 20-byte notifications sent back to back. The internal-auth answer
 * is SM3(ri)[0..8] (what the JSecApi stand-in's ProtectRiResp expects).
 * The connection is signalled on the main looper after connectGatt returns: when connect runs on
 * a worker thread, only once that thread has ended (or after 1 s), so the app has stored its gatt.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BiFunction;

public class StandInBleReader {

    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final UUID SERVICE = base(0xFEE0);
    public static final UUID NOTIFY = base(0xFEE1);
    public static final UUID WRITE = base(0xFEE2);
    public static final UUID CCCD = base(0x2902);

    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final BluetoothDevice device;
    public final String name;

    /** The card's state. */
    public byte[] cardId = {0x11, 0x22, 0x33, 0x44};
    public byte[] serial = {0x12, 0x34, 0x56, 0x78, (byte) 0x9A, (byte) 0xBC, (byte) 0xDE, (byte) 0xF0};
    public byte[] keyBlock1 = filled(16, 0x21);
    public byte[] keyBlock2 = filled(16, 0x61);
    /** Without a card the reader's find-card command reports an error status. */
    public boolean cardPresent = true;
    /**
     * Optional: (request body, the card's reply body) gives the body to send instead, or null to
     * send nothing. For error paths.
     */
    public BiFunction<byte[], byte[], byte[]> tamper;

    /** Each request frame received, in order. */
    public final java.util.List<byte[]> requests = new java.util.ArrayList<>();

    public BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public StandInBleReader(Context context, String name) {
        this.name = name;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
    }

    public StandInBleReader(Context context) {
        this(context, "UNISMES-TEST");
    }

    /** Delivers one advertisement to every running LE scan. */
    public void advertise(int rssi) {
        byte[] n = name.getBytes();
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        rec.write(new byte[]{2, 0x01, 0x06, 3, 0x03, (byte) 0xE0, (byte) 0xFE}, 0, 7);
        rec.write(n.length + 1);
        rec.write(0x09);
        rec.write(n, 0, n.length);
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(device, rssi, rec.toByteArray());
        }
    }

    /** The reader drops the link (out of range, switched off). */
    public void dropLink() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        synchronized (pending) {
            pending.reset();
        }
        Runnable connected = () -> new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(ADDRESS));
        Thread caller = Thread.currentThread();
        if (caller == Looper.getMainLooper().getThread()) {
            connected.run();
            return;
        }
        new Thread(() -> {
            try {
                caller.join(1000);
            } catch (InterruptedException ignored) {
            }
            connected.run();
        }).start();
    }

    /** Passes every event on to the app, and hands what the app writes to FEE2 to the reader. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            if (WRITE.equals(c.getUuid())) received(value);
        }
    }

    private void received(byte[] piece) {
        byte[] frame;
        synchronized (pending) {
            pending.write(piece, 0, piece.length);
            byte[] buf = pending.toByteArray();
            if (buf[0] != 2) {
                pending.reset();
                return;
            }
            if (buf.length < 3 || buf.length < ((buf[1] & 0xFF) << 8 | buf[2] & 0xFF)) return;
            pending.reset();
            frame = buf;
        }
        int n = frame.length;
        if (n < 7 || frame[3] != 1 || frame[4] != 0 || frame[n - 1] != 3 || xor(frame, n - 2) != frame[n - 2]) return;
        synchronized (requests) {
            requests.add(frame);
        }
        byte[] body = Arrays.copyOfRange(frame, 5, n - 2);
        byte[] reply = answer(body);
        if (tamper != null) reply = tamper.apply(body, reply);
        if (reply != null) send(frame(reply));
    }

    /** The card's (or the reader's) answer to one request body. */
    private byte[] answer(byte[] b) {
        if (b.length >= 3 && b[0] == 0x05) {
            return cardPresent ? cat(new byte[]{0x50, 0, 0, 0, 0}, cardId, new byte[]{0}) : new byte[]{0x50, 0x01};
        }
        if (b.length >= 1 && b[0] == 0x1D) return new byte[]{0x08, 0};
        if (!cardPresent) return new byte[]{0x6A, (byte) 0x86};
        if (starts(b, 0x00, 0xA4, 0x00, 0x00, 0x02)) {
            return b.length == 7 && b[5] == 0x60 && b[6] == 0x02 ? ok() : new byte[]{0x6A, (byte) 0x82};
        }
        if (starts(b, 0x00, 0x36, 0x00, 0x00, 0x08)) return cat(serial, ok());
        if (starts(b, 0x80, 0xB0, 0x00, 0x00, 0x20)) return cat(keyBlock1, keyBlock2, ok());
        if (starts(b, 0x00, 0x88, 0x00, 0x52, 0x0A, 0xF0, 0x00) && b.length == 15) {
            return cat(Arrays.copyOf(sm3(Arrays.copyOfRange(b, 7, 15)), 8), ok());
        }
        return new byte[]{0x6D, 0x00};
    }

    /** Notifies a reply frame: whole when it is 20 bytes or fewer, else in 20-byte pieces. */
    private void send(byte[] frame) {
        for (int i = 0; i < frame.length; i += 20) {
            notify.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    /** 02, length, 01 00, body, XOR, 03. */
    public static byte[] frame(byte[] body) {
        int n = body.length + 7;
        byte[] f = new byte[n];
        f[0] = 2;
        f[1] = (byte) (n >> 8);
        f[2] = (byte) n;
        f[3] = 1;
        System.arraycopy(body, 0, f, 5, body.length);
        f[n - 2] = xor(f, n - 2);
        f[n - 1] = 3;
        return f;
    }

    /**
     * The card's cached copy, as the app expects it in CTID/&lt;SM3(keyBlock1)&gt;.wz: 285 bytes whose
     * bytes 147-178 bind it to this card (SM3 of the card's 44-byte header).
     */
    public byte[] cachedCopy() {
        byte[] f = filled(285, 0x5A);
        System.arraycopy(sm3(cat(cardId, serial, keyBlock1, keyBlock2)), 0, f, 147, 32);
        return f;
    }

    /** Upper-case hex of SM3(keyBlock1): the name of the cached copy. */
    public String cachedCopyName() {
        StringBuilder sb = new StringBuilder();
        for (byte x : sm3(keyBlock1)) sb.append(String.format("%02X", x));
        return sb + ".wz";
    }

    private static byte[] ok() {
        return new byte[]{(byte) 0x90, 0x00};
    }

    private static boolean starts(byte[] b, int... p) {
        if (b.length < p.length) return false;
        for (int i = 0; i < p.length; i++) if (b[i] != (byte) p[i]) return false;
        return true;
    }

    private static byte xor(byte[] b, int n) {
        byte x = 0;
        for (int i = 0; i < n; i++) x ^= b[i];
        return x;
    }

    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.write(p, 0, p.length);
        return o.toByteArray();
    }

    private static byte[] sm3(byte[] data) {
        SM3Digest d = new SM3Digest();
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    private static byte[] filled(int n, int start) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (start + i);
        return b;
    }

    private static UUID base(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }
}
