/*
 * Tests the SDK's pages inside Host, a minimal BasePageActivity. For InputRzmPage it covers
 * single-entry confirm mode and the default two-entry mode, where the two entries must match. It
 * also checks that RzmEditText draws nothing for an empty code, that TitleBar converts sp to
 * pixels, and how AuthResultPage maps result strings to rows. Each test builds a fresh Host and
 * page, and every code the page accepts is collected in codes. type() feeds keys to the SDK
 * keypad's listener and then idles the looper.
 */
package cn.zaltalor.sdk.wiiauth.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.WiiRig;
import cn.zaltalor.sdk.wiiauth.base.BasePageActivity;
import cn.zaltalor.sdk.wiiauth.widget.RzmEditText;
import cn.zaltalor.sdk.wiiauth.widget.TitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class PagesTest {

    /**
     * Accepts any launch bundle, so the activity can be built without extras.
     */
    public static class Host extends BasePageActivity {
        @Override
        public boolean parseBundle(Bundle bundle) {
            return true;
        }
    }

    private Host host;
    private InputRzmPage page;
    private final List<String> codes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A WiiRig is constructed for its setup and its server stopped straight away; no test here
        // uses the server.
        new WiiRig().server.stop();
        host = Robolectric.buildActivity(Host.class).setup().get();
        page = new InputRzmPage(host);
        // Every code the page passes on is appended to codes.
        page.setNextListener(codes::add);
    }

    private void show() {
        // The page is given the host's input controller and is then shown.
        page.setInputController(host.getInputController());
        host.showPage(page);
    }

    /** Types on the SDK's keypad. */
    private void type(String keys) throws Exception {
        // KeyboardView.getOnKeyboardActionListener is protected, so it is reached through
        // reflection.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        KeyboardView.OnKeyboardActionListener keypad =
                (KeyboardView.OnKeyboardActionListener) listener.invoke(host.findViewById(R.id.kbview));
        for (char c : keys.toCharArray()) {
            // '<' becomes KEYCODE_DELETE; any other character is sent as its char code, so '1' is
            // sent as 49.
            keypad.onKey(c == '<' ? Keyboard.KEYCODE_DELETE : c, null);
        }
        // Runs delayed main-looper work, such as page changes posted after a key.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmModeTakesOneEntry() throws Exception {
        // In confirm mode one entry is enough: next stays disabled at 7 digits and is enabled at
        // 8.
        page.enterConfirmMode();
        show();
        View next = host.findViewById(R.id.btn_next);
        type("1234567");
        assertFalse(next.isEnabled());
        type("8");
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(List.of("12345678"), codes);
        // "<9" deletes the last digit and types 9, giving "12345679", which a second click sends.
        type("<9");
        next.performClick();
        assertEquals(List.of("12345678", "12345679"), codes);
    }

    @Test
    public void codeFieldDrawsWhatItHolds() throws Exception {
        show();
        type("1234");
        RzmEditText field = host.findViewById(R.id.edt_rzm);
        // After four digits the field is cleared, and drawing it must call drawCircle zero times.
        field.setText("");
        int[] dots = {0};
        field.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots[0]++;
            }
        });
        assertEquals(0, dots[0]);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void titleSizeIsTakenOnceInPixels() {
        TitleBar bar = new TitleBar(host, Robolectric.buildAttributeSet().addAttribute(R.attr.titleSize, "20sp").build());
        assertEquals(40f, ((TextView) bar.findViewById(R.id.title_first)).getTextSize(), 0.01f);
        assertEquals(36f, ((TextView) new TitleBar(host).findViewById(R.id.title_third)).getTextSize(), 0.01f);
    }

    @Test
    public void twoEntriesMustMatch() throws Exception {
        show();
        View next = host.findViewById(R.id.btn_next);
        // An 8-digit first entry switches to the "enter the code again" prompt, with next visible
        // but disabled and the keypad still shown.
        type("11112222");
        assertEquals("请再次输入认证码*", text(R.id.tv_title));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.kbview).getVisibility());
        assertFalse(next.isEnabled());
        // A second entry that differs shows a "codes do not match" dialog; after idling, next is
        // hidden and no code has been reported.
        type("11113333");
        next.performClick();
        assertEquals("两次输入的认证码不一致，请重新输入",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, next.getVisibility());
        assertTrue(codes.isEmpty());

        // Two matching entries report the code once, and next is disabled again.
        type("11112222");
        type("11112222");
        next.performClick();
        assertEquals(List.of("11112222"), codes);
        assertFalse(next.isEnabled());
    }

    @Test
    public void resultRowsFollowTheirLabels() {
        // Each character of the result string sets one row: '1' marks that row failed, and for
        // mode 79 "400" marks all three rows failed.
        assertEquals(List.of("成功", "失败", "成功"), rows(79, "010"));
        assertEquals(List.of("成功", "成功", "失败"), rows(22, "001"));
        assertEquals(List.of("成功", "失败", "成功"), rows(22, "010"));
        assertEquals(List.of("失败", "成功", "成功"), rows(22, "100"));
        assertEquals(List.of("成功", "成功", "失败"), rows(79, "001"));
        assertEquals(List.of("失败", "失败", "失败"), rows(79, "400"));
    }

    /**
     * Mode 22 uses setAuth22Result; any other mode uses setAuth79Result.
     */
    private List<String> rows(int mode, String result) {
        AuthResultPage page = new AuthResultPage(host);
        if (mode == 22) {
            page.setAuth22Result(result);
        } else {
            page.setAuth79Result(result);
        }
        return rows(page);
    }

    /**
     * Reads the three row views directly through the page's fields.
     */
    private static List<String> rows(AuthResultPage page) {
        return List.of(page.tvFirst.getText().toString(), page.tvSecond.getText().toString(),
                page.tvThird.getText().toString());
    }
}
