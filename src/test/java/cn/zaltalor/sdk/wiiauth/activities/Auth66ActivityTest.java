/*
 * Runs the mode-66 flow: the entry screen opens Auth66Activity, which goes straight to the
 * liveness step, then shows two result rows and broadcasts when the button is pressed. The first
 * test also reads what the server-side auth received. The second test alters the ID number so that
 * the real-name row fails.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.WiiRig;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class Auth66ActivityTest {
    private WiiRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new WiiRig();
    }

    @After
    public void tearDown() {
        rig.server.stop();
    }

    @Test
    public void identityAndPortraitPassAndAreBroadcast() throws Exception {
        Auth66Activity screen = Robolectric.buildActivity(Auth66Activity.class, rig.enter(WiiRig.request(66, "tok66")))
                .setup().get();
        rig.livenessPasses(screen);
        WiiRig.waitFor(() -> screen.findViewById(R.id.btn) != null);

        assertEquals("实名校验：", ((TextView) screen.findViewById(R.id.tx_first)).getText().toString());
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_first)).getText().toString());
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_second)).getText().toString());
        // The ID number from the request must reach the server inside authData.idInfo.
        assertEquals("11010519491231002X", rig.auth.lastData.getAsJsonObject("authData")
                .getAsJsonObject("idInfo").get("idNum").getAsString());
        screen.findViewById(R.id.btn).performClick();
        AuthResultContent result = rig.result();
        assertEquals(10000, result.getRetCode());
        // The broadcast echoes the request's cert token.
        assertEquals("tok66", result.getCertToken());
    }

    @Test
    public void wrongIdCheckCharacterFailsTheRealNameRowAndIsBroadcast() throws Exception {
        Intent request = WiiRig.request(66, "tok66f");
        // Replacing 002X with 0021 in the JSON changes only the final character of the ID number.
        request.putExtra("authRequestContent", request.getStringExtra("authRequestContent").replace("002X", "0021"));
        Auth66Activity screen = Robolectric.buildActivity(Auth66Activity.class, rig.enter(request)).setup().get();
        rig.livenessPasses(screen);
        WiiRig.waitFor(() -> screen.findViewById(R.id.btn) != null);

        // The real-name row shows 失败 (failed) while the portrait row still shows 成功, and the
        // broadcast carries 4101 instead of 10000.
        assertEquals("失败", ((TextView) screen.findViewById(R.id.tv_first)).getText().toString());
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_second)).getText().toString());
        screen.findViewById(R.id.btn).performClick();
        assertEquals(4101, rig.result().getRetCode());
    }
}
