/*
 * Drives the mode-79 NFC authentication screen under Robolectric, from the entry request through
 * to the final result broadcast. Setup turns NFC on both on the adapter shadow and as a
 * package-manager feature, and teardown stops the rig's server. The test first offers a tag that
 * has only NFC-A, and expects a retry toast with the dialog closed. It then offers the
 * StandInNfcCard tag and checks the first command sent to it. Finally it types the code, passes
 * liveness, reads the result page and confirms the returned code.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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

import standin.StandInNfcCard;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class, shadows = StandInNfcCard.class)
public class Auth79NfcActivityTest {
    private WiiRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new WiiRig();
        // Both the adapter shadow and the system feature are set, so getDefaultAdapter and a
        // hasSystemFeature(FEATURE_NFC) check both report NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(rig.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    @After
    public void tearDown() {
        rig.server.stop();
    }

    @Test
    public void cardReadOverNfcAfterATagThatIsNotIsoDepThenCodeAndPortraitPass() throws Exception {
        Auth79NfcActivity screen = Robolectric.buildActivity(Auth79NfcActivity.class, rig.enter(WiiRig.request(79, "tok79n")))
                .setup().get();
        // apdus is static and shared, so it is cleared after setup; index 0 below is then a
        // command sent during this test.
        StandInNfcCard.apdus.clear();
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(screen));
        // This tag lists NFC_A as its only technology, with no IsoDep; the screen must answer with
        // the retry toast ("请重试") and a closed dialog rather than end the flow.
        adapter.dispatchTagDiscovered(Tag.createMockTag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0));
        WiiRig.waitFor(() -> "请重试".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        adapter.dispatchTagDiscovered(StandInNfcCard.tag());
        WiiRig.waitFor(() -> screen.findViewById(R.id.edt_rzm) != null);
        // The first APDU sent to the accepted card must match this hex string byte for byte.
        assertEquals("00A40000026002", hex(StandInNfcCard.apdus.get(0)));

        ((EditText) screen.findViewById(R.id.edt_rzm)).setText("87654321");
        // Runs the main-looper work queued by the text change before next is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.btn_next).performClick();
        // Completes the liveness step for this screen as a pass.
        rig.livenessPasses(screen);
        WiiRig.waitFor(() -> screen.findViewById(R.id.btn) != null);

        // The result page is labelled for ID card recognition and shows "成功" (success) in each of
        // its three rows.
        assertEquals("身份证识别：", ((TextView) screen.findViewById(R.id.tx_first)).getText().toString());
        for (int id : new int[]{R.id.tv_first, R.id.tv_second, R.id.tv_third}) {
            assertEquals("成功", ((TextView) screen.findViewById(id)).getText().toString());
        }
        screen.findViewById(R.id.btn).performClick();
        // Confirming the result page reports return code 10000 through the rig.
        assertEquals(10000, rig.result().getRetCode());
    }

    /**
     * Each byte becomes two uppercase hex digits; %X treats a Byte as unsigned, so {0x00, (byte)
     * 0xA4} gives "00A4" and -1 gives "FF".
     */
    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
