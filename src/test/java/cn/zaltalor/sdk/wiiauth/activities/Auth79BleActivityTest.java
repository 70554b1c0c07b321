/*
 * Drives Auth79BleActivity with both the auth rig and the BLE reader rig active. One test reads
 * the card over BLE and runs the code and liveness steps to a full pass, which is reported on
 * leaving. Another switches to the NFC screen when NFC is present. The last scans with no reader
 * advertising and expects the progress dialog to close and a retry tip to appear.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quameto.ReaderRig;
import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.WiiRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class Auth79BleActivityTest {
    private WiiRig rig;
    private ReaderRig reader;

    @Before
    public void setUp() throws Exception {
        rig = new WiiRig();
        reader = new ReaderRig();
    }

    @After
    public void tearDown() {
        rig.server.stop();
    }

    /**
     * Sets NFC presence in both places Robolectric reports it: the adapter's hardware flag and the
     * package manager's system feature.
     */
    private void nfc(boolean present) {
        ShadowNfcAdapter.setNfcHardwareExists(present);
        shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, present);
    }

    /**
     * Confirms the most recently shown dialog through its right-hand button.
     */
    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
    }

    @Test
    public void cardReadOverBleThenCodeAndPortraitPassAndLeavingReportsThePass() throws Exception {
        nfc(false);
        Auth79BleActivity screen = Robolectric.buildActivity(Auth79BleActivity.class, rig.enter(WiiRig.request(79, "tok79b")))
                .setup().get();
        WiiRig.idle();
        screen.findViewById(R.id.btn_read_idcard).performClick();
        // The reader advertises on every poll, because an advertisement only counts while the
        // screen's scan is running; the code field appears once the card has been read.
        WiiRig.waitFor(() -> {
            reader.reader.advertise(-50);
            return screen.findViewById(R.id.edt_rzm) != null;
        });

        ((EditText) screen.findViewById(R.id.edt_rzm)).setText("87654321");
        // One second of looper time lets the screen handle the entered code before Next is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_next).performClick();
        rig.livenessPasses(screen);
        WiiRig.waitFor(() -> screen.findViewById(R.id.btn) != null);
        // On this screen the first row is labelled 身份证识别： (ID card recognition) instead of the
        // real-name label.
        assertEquals("身份证识别：", ((TextView) screen.findViewById(R.id.tx_first)).getText().toString());
        for (int id : new int[]{R.id.tv_first, R.id.tv_second, R.id.tv_third}) {
            assertEquals("成功", ((TextView) screen.findViewById(id)).getText().toString());
        }

        // Leaving through Back and confirming the dialog is what broadcasts the 10000 result.
        screen.onBackPressed();
        confirmDialog();
        assertEquals(10000, rig.result().getRetCode());
    }

    @Test
    public void switchToNfcOpensTheNfcScreen() throws Exception {
        nfc(true);
        Auth79BleActivity screen = Robolectric.buildActivity(Auth79BleActivity.class, rig.enter(WiiRig.request(79, "tok79s")))
                .setup().get();
        // The navbar button asks for confirmation before it starts Auth79NfcActivity.
        screen.findViewById(R.id.navbar_more).performClick();
        confirmDialog();
        assertEquals(Auth79NfcActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanWithoutReaderClosesTheProgressAndShowsTheRetryTip() throws Exception {
        nfc(false);
        Auth79BleActivity screen = Robolectric.buildActivity(Auth79BleActivity.class, rig.enter(WiiRig.request(79, "tok79n")))
                .setup().get();
        WiiRig.idle();
        screen.findViewById(R.id.btn_read_idcard).performClick();
        // The reader never advertises, so the scan ends without a device; the test waits for the
        // toast that asks the user to place the card under the badge and retry.
        WiiRig.waitFor(() -> "请将卡片放到徽章下方，然后点击按钮重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
