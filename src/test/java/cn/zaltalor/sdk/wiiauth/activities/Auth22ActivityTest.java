/*
 * Runs the mode-22 flow from start to finish. The entry screen opens Auth22Activity, the 8-digit
 * code is typed twice and the liveness step passes. The test then checks the three result rows and
 * the return code of the broadcast.
 */
package cn.zaltalor.sdk.wiiauth.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class Auth22ActivityTest {
    private WiiRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new WiiRig();
    }

    @After
    public void tearDown() {
        rig.server.stop();
    }

    /**
     * Sets the code field, then advances the main looper by 2 s so that any delayed handling of
     * the text change runs before the next check.
     */
    static void type(Auth22Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.edt_rzm)).setText(code);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void codeSetTwiceThenPortraitPass() throws Exception {
        Auth22Activity screen = Robolectric.buildActivity(Auth22Activity.class, rig.enter(WiiRig.request(22, "tok22")))
                .setup().get();
        type(screen, "12345678");
        // After the first entry, the title asks for the code to be entered again.
        assertEquals("请再次输入认证码*", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        type(screen, "12345678");
        screen.findViewById(R.id.btn_next).performClick();
        rig.livenessPasses(screen);
        WiiRig.waitFor(() -> screen.findViewById(R.id.btn) != null);

        assertEquals("实名校验：", ((TextView) screen.findViewById(R.id.tx_first)).getText().toString());
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_first)).getText().toString());
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_second)).getText().toString());
        assertEquals("成功", ((TextView) screen.findViewById(R.id.tv_third)).getText().toString());
        screen.findViewById(R.id.btn).performClick();
        // With all three rows showing 成功 (success), pressing the button broadcasts return code
        // 10000.
        assertEquals(10000, rig.result().getRetCode());
    }
}
