/*
 * Checks the form validation of the register, password and change-mobile screens: each button
 * press shows a toast naming the first rule the form breaks. The test fixes fields one at a time,
 * so each press names the next rule and the order of the checks is pinned down. No server answer
 * is awaited. press clicks, idles the main looper and returns the latest toast.
 */
package com.g4b.g4bidssdk.activity;

import static com.g4b.g4bidssdk.activity.Harness.click;
import static com.g4b.g4bidssdk.activity.Harness.toast;
import static com.g4b.g4bidssdk.activity.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.openam.OpenamStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The screens' form checks: order of the rules and the first failure reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FormRulesTest {

    @Before
    public void setUp() {
        // Initialises the SDK and server addresses, so the screens can be built.
        Harness.start();
    }

    /**
     * Returns the toast that the click produced, read after the main looper has idled.
     */
    private static String press(Activity a, int button) {
        click(a, button);
        return toast();
    }

    @Test
    public void registerChecksEachFieldInOrderBeforeSending() {
        // Built directly with a requestCode extra rather than through G4BIDSCore, since only the
        // form checks are exercised.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("requestCode", "r")).setup().get();
        assertEquals("请输入手机号码", press(a, R.id.btnRegister));
        // Ten digits starting with 2: the field is filled but fails the mobile check.
        type(a, R.id.editPhoneNum, "2380000000");
        assertEquals("请输入正确的手机号码", press(a, R.id.btnRegister));
        type(a, R.id.editPhoneNum, "13800000001");
        assertEquals("请输入验证码", press(a, R.id.btnRegister));
        // Five digits fail the code check, and six pass it.
        type(a, R.id.editAuthCode, "12345");
        assertEquals("请输入正确的验证码", press(a, R.id.btnRegister));
        type(a, R.id.editAuthCode, "123456");
        // Each fails one password rule: no capital, no lowercase, no digit, 3 characters, 21
        // characters. The password itself is the assertion message, so a failure names it.
        for (String weak : new String[]{"abc123", "ABC123", "Abcdef", "Ab1", "Abcdefghij1234567890x"}) {
            type(a, R.id.editLoginPassword, weak);
            assertEquals(weak, "请输入6-20位包含大小写字母及数字的密码", press(a, R.id.btnRegister));
        }
        type(a, R.id.editLoginPassword, "Abc123");
        type(a, R.id.editLoginPassword2, "Abc124");
        assertEquals("两次输入的密码不一致", press(a, R.id.btnRegister));
        type(a, R.id.editLoginPassword2, "Abc123");
        // The agreement checkbox is checked after the passwords.
        assertEquals("请阅读协议并点击同意", press(a, R.id.btnRegister));
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        assertEquals("请输入用户姓名", press(a, R.id.btnRegister));
        type(a, R.id.editUser, "张三");
        // This ID number fails the screen's ID check, the last rule reached here.
        type(a, R.id.editIdCardName, "110101199003070000");
        assertEquals("请输入正确的身份证号码!", press(a, R.id.btnRegister));
        // isMobile accepts eleven digits starting with 19 and refuses ten.
        assertTrue(RegisterActivity.isMobile("19999999999"));
        assertFalse(RegisterActivity.isMobile("1999999999"));
    }

    @Test
    public void passwordScreensCheckPhoneThenPasswordsThenCode() {
        ChangePasswordActivity forgot = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The code button, with no phone typed, has a message of its own, different from
        // confirm's.
        assertEquals("请输入正确手机号", press(forgot, R.id.btnAuthCode));
        assertEquals("清输入正确手机号码", press(forgot, R.id.btnConfirm));
        type(forgot, R.id.editPhoneNum, "13800000001");
        type(forgot, R.id.editNewPsw, "Abc123");
        // The second field is empty, so the passwords differ and that is reported before the code.
        assertEquals("两次输入密码不一致", press(forgot, R.id.btnConfirm));
        // With both fields empty they match, and the empty-password message shows instead.
        type(forgot, R.id.editNewPsw, "");
        assertEquals("请输入新密码", press(forgot, R.id.btnConfirm));
        type(forgot, R.id.editNewPsw, "Abc123");
        type(forgot, R.id.editNewPsw2, "Abc123");
        assertEquals("请输入验证码", press(forgot, R.id.btnConfirm));

        // ForgetPasswordActivity takes the mobile from storage, so it is saved before the screen
        // is built; this screen has no phone check.
        OpenamStorage.saveMobile("13800000001");
        ForgetPasswordActivity change = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(change, R.id.editNewPsw, "Abc123");
        assertEquals("两次输入密码不一致", press(change, R.id.btnConfirm));
        type(change, R.id.editNewPsw2, "Abc123");
        assertEquals("请输入验证码", press(change, R.id.btnConfirm));
    }

    @Test
    public void changeMobileChecksPasswordNewNumberThenBothCodes() {
        // Stores a refresh token and a mobile, as a sign-in would, before the screen is built.
        OpenamStorage.saveRefreshToken("rt");
        OpenamStorage.saveMobile("13800000001");
        ChangeMobile a = Robolectric.buildActivity(ChangeMobile.class).setup().get();
        assertEquals("请输入密码", press(a, R.id.btnConfirm));
        type(a, R.id.editNewPsw, "Abc123");
        assertEquals("请输入新手机号码", press(a, R.id.btnConfirm));
        // Ten digits: confirm and the new-code button answer with slightly different messages.
        type(a, R.id.editNewPhoneNum, "1380000000");
        assertEquals("请输入正确的手机号码！", press(a, R.id.btnConfirm));
        assertEquals("请输入正确的手机号码", press(a, R.id.btnNAuthCode));
        type(a, R.id.editNewPhoneNum, "13800000002");
        assertEquals("请输入旧手机的验证码", press(a, R.id.btnConfirm));
        // The old code is filled, so the missing new code is reported next.
        type(a, R.id.editAuthCode, "111111");
        assertEquals("请输入新手机的验证码", press(a, R.id.btnConfirm));
    }
}
