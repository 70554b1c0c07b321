/*
 * Drives the BLE card-reader service against ReaderRig's reader under Robolectric, covering
 * binding, scans with timeouts, connection status, framed APDU exchange and the order of writes.
 * The scan callback and the connection listener record every call as a string in events, so each
 * assertion checks both which callbacks fired and their order. Calls that block on the reader,
 * such as transceive, run on a worker thread through ReaderRig.onWorker while the test thread
 * keeps running the main looper.
 */
package cn.com.quameto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.quameto.BleDeviceService.BleDeviceService;
import cn.com.quameto.apdu.CardApduTransceiver;
import cn.com.quameto.ble.BleScanCallback;
import cn.com.quameto.exception.CardException;
import cn.com.quameto.reader.BleConnectionListener;
import cn.com.quameto.security.CardSecurity;
import standin.StandInBleReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleReaderJobsTest {

    /**
     * Each callback appends one string, for example "connected true", so list equality checks the
     * order of the calls as well as their content.
     */
    private final List<String> events = new ArrayList<>();

    private final BleScanCallback scanCallback = new BleScanCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            events.add("found " + device.getName() + " " + rssi);
        }

        @Override
        public void onScanFinished() {
            events.add("finished");
        }

        @Override
        public void onScanComplete() {
            events.add("complete");
        }
    };

    private final BleConnectionListener connectionListener = new BleConnectionListener() {
        @Override
        public void onConnected(boolean connected) {
            events.add("connected " + connected);
        }

        @Override
        public void onDisconnected(boolean disconnected) {
            events.add("disconnected " + disconnected);
        }
    };

    @Test
    public void boundServiceHandsOutItsPartsAndForwardsEvents() {
        ReaderRig rig = new ReaderRig();
        BleDeviceService[] bound = new BleDeviceService[1];
        rig.app.bindService(new Intent(rig.app, BleDeviceService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((BleDeviceService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Robolectric delivers onServiceConnected on the main looper, so bound[0] stays null until
        // the looper is run; the rig registered the service's own binder for this intent, so the
        // same instance comes back.
        ReaderRig.idle();
        assertSame(rig.service, bound[0]);

        bound[0].setScanCallback(scanCallback);
        bound[0].setConnectionListener(connectionListener);
        // The expected sequence is one found event for the -50 advertisement, then finished and
        // complete from the manual stop, connected true from rig.connected(), and disconnected
        // true from the dropped link.
        bound[0].scanner.startScan(0);
        rig.reader.advertise(-50);
        bound[0].scanner.stopScan();
        rig.connected();
        rig.reader.dropLink();

        assertEquals(Arrays.asList("found UNISMES-TEST -50", "finished", "complete", "connected true",
                "disconnected true"), events);
    }

    @Test
    public void scanStopsByItselfAfterItsTimeout() {
        ReaderRig rig = new ReaderRig();
        rig.service.setScanCallback(scanCallback);
        // With a 3000 ms timeout, the scan is still running after 2999 ms of looper time and stops
        // at exactly 3000, firing finished and then complete once.
        rig.service.scanner.startScan(3000);
        assertTrue(rig.service.scanner.isScanning());
        rig.reader.advertise(-60);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(rig.service.scanner.isScanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));

        assertFalse(rig.service.scanner.isScanning());
        assertEquals(Arrays.asList("found UNISMES-TEST -60", "finished", "complete"), events);
    }

    @Test
    public void scanStartedAgainIsNotCutShortByTheStoppedScansTimeout() {
        ReaderRig rig = new ReaderRig();
        rig.service.setScanCallback(scanCallback);
        rig.service.scanner.startScan(3000);
        rig.service.scanner.stopScan();
        // The restarted scan is still running at 4999 ms, well past the first scan's 3000 ms, so
        // the stopped scan's timeout must not end it. The events hold one finished/complete pair
        // from the manual stop and one from the 5000 ms timeout.
        rig.service.scanner.startScan(5000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        assertTrue(rig.service.scanner.isScanning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(rig.service.scanner.isScanning());
        assertEquals(Arrays.asList("finished", "complete", "finished", "complete"), events);
    }

    @Test
    public void connectStatusAndDisconnect() {
        ReaderRig rig = new ReaderRig();
        rig.service.setConnectionListener(connectionListener);
        CardSecurity security = new CardSecurity();
        // getStatus returns 0 before connecting, 2 once connected and 0 again after disconnect;
        // the listener sees exactly one connected event and one disconnected event.
        assertEquals(0, security.getStatus(rig.service.bleManager));

        rig.connected();
        assertEquals(2, security.getStatus(rig.service.bleManager));
        assertEquals("UNISMES-TEST", rig.service.bleManager.getDeviceName());

        security.disconnect(rig.service.bleManager);
        assertEquals(0, security.getStatus(rig.service.bleManager));
        assertEquals(Arrays.asList("connected true", "disconnected true"), events);
    }

    @Test
    public void transceiveReturnsTheReassembledLongReply() throws Exception {
        ReaderRig rig = new ReaderRig().connected();
        byte[] readKey = {2, 0, 12, 1, 0, -128, -80, 0, 0, 32, 31, 3};

        // transceive waits for the reply, so it runs on a worker while the main looper is run. The
        // 41-byte reply must hold keyBlock1 at bytes 5 to 20 and keyBlock2 at bytes 21 to 36.
        byte[] reply = ReaderRig.onWorker(() -> new CardApduTransceiver(rig.service.bleManager).transceive(readKey));

        assertEquals(41, reply.length);
        assertArrayEquals(rig.reader.keyBlock1, Arrays.copyOfRange(reply, 5, 21));
        assertArrayEquals(rig.reader.keyBlock2, Arrays.copyOfRange(reply, 21, 37));
    }

    @Test
    public void secondLongWriteWaitsUntilTheFirstIsSent() throws Exception {
        ReaderRig rig = new ReaderRig().connected();
        // The two frames differ only in their fill byte, so the reader's request log shows which
        // write it received first.
        byte[] first = StandInBleReader.frame(filled(30, 0x11));
        byte[] second = StandInBleReader.frame(filled(30, 0x22));
        assertTrue(rig.service.bleManager.gattClient.write(first));
        // The second write runs on its own thread because it is expected to wait until the first
        // has been sent. join(200) gives that thread time to reach the wait; the loop then runs
        // the main looper until the thread returns, so the first write's pending work can
        // complete.
        Thread other = new Thread(() -> rig.service.bleManager.gattClient.write(second));
        other.start();
        other.join(200);
        while (other.isAlive()) {
            ReaderRig.idle();
            Thread.sleep(1);
        }
        ReaderRig.idle();

        assertEquals(2, rig.reader.requests.size());
        assertArrayEquals(first, rig.reader.requests.get(0));
        assertArrayEquals(second, rig.reader.requests.get(1));
    }

    private static byte[] filled(int n, int b) {
        byte[] out = new byte[n];
        Arrays.fill(out, (byte) b);
        return out;
    }

    @Test
    public void transceiveFailsOnANonZeroStatusAndOnNoReply() throws Exception {
        ReaderRig rig = new ReaderRig().connected();
        byte[] selectFile = {2, 0, 14, 1, 0, 0, -92, 0, 0, 2, 96, 3, -56, 3};
        CardApduTransceiver transceiver = new CardApduTransceiver(rig.service.bleManager);
        // According to its failure message, the reader answers this request with 6A 82, and that
        // reply must raise CardException instead of being returned.
        try {
            transceiver.transceive(selectFile);
            fail("6A 82 reply accepted");
        } catch (CardException expected) {
        }

        // A tamper function that returns null leaves the request unanswered; transceive must then
        // give up with CardException, but only after waiting at least 1.9 s.
        rig.reader.tamper = (request, reply) -> null;
        long start = System.nanoTime();
        try {
            transceiver.transceive(selectFile);
            fail("no reply accepted");
        } catch (CardException expected) {
            assertTrue(System.nanoTime() - start >= 1_900_000_000L);
        }
    }
}
