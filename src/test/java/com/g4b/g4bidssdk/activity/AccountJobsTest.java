/*
 * Runs each account job end to end, starting from a G4BIDSCore call that stores a handler and
 * starts a screen. Harness.open builds that screen from the started intent, and the test fills its
 * views and presses its buttons. Each request goes over HTTP to the local server, whose users, SMS
 * outbox and puzzles the test reads through Harness.cau. Handlers append "ok:" or "err:" strings
 * to got, and Harness.await runs the main looper until the expected count arrives. Most jobs are
 * tried first with one wrong value and then correctly, so got holds the failure before the
 * success.
 */
package com.g4b.g4bidssdk.activity;

import static com.g4b.g4bidssdk.activity.Harness.await;
import static com.g4b.g4bidssdk.activity.Harness.cau;
import static com.g4b.g4bidssdk.activity.Harness.click;
import static com.g4b.g4bidssdk.activity.Harness.open;
import static com.g4b.g4bidssdk.activity.Harness.slide;
import static com.g4b.g4bidssdk.activity.Harness.toast;
import static com.g4b.g4bidssdk.activity.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.RegsterResp;
import com.g4b.g4bidssdk.custom.CreateAuthCodeDialog;
import com.g4b.g4bidssdk.handle.ChangeMobileHandle;
import com.g4b.g4bidssdk.handle.ChangePasswordHandle;
import com.g4b.g4bidssdk.handle.GetInfoHandle;
import com.g4b.g4bidssdk.handle.LoginHandle;
import com.g4b.g4bidssdk.handle.RefreshToken;
import com.g4b.g4bidssdk.handle.RegisterHandler;
import com.g4b.g4bidssdk.model.Error;
import com.g4b.g4bidssdk.openam.OpenamAPI;
import com.g4b.g4bidssdk.openam.OpenamStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInCau;

/** The account jobs from their G4BIDSCore calls: register, login, logout, profile, tokens, password and mobile. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {
    /**
     * Copy-on-write because handlers may add from worker threads while await reads the size on the
     * test thread.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * Passed as the context of G4BIDSCore calls; it shares the application whose started-activity
     * queue open and the logout check read.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Runs before every test: initialises the SDK, points its addresses at the local server
        // and resets Harness.cau.
        Harness.start();
        host = Robolectric.setupActivity(Activity.class);
    }

    /**
     * One handler shared by both password jobs; it records the error description or the success
     * message.
     */
    private ChangePasswordHandle passwordHandle() {
        return new ChangePasswordHandle() {
            public void Error(Error error) { got.add("err:" + error.getDescription()); }
            public void Success(String msg) { got.add("ok:" + msg); }
        };
    }

    /** Solves the puzzle the screen opens from its code button; returns the SMS code sent. */
    private String smsCode(Activity screen, int button, String mobile) {
        // The code button opens the puzzle dialog, and slide(true) drops the slider on the gap.
        // After that the server files a code for this mobile in smsOutbox.
        click(screen, button);
        slide(true);
        await(() -> cau.smsOutbox.containsKey(mobile));
        return cau.smsOutbox.get(mobile);
    }

    @Test
    public void sliderSendsItsOffsetInPuzzlePixelsAndANewPuzzleFollowsAMiss() throws Exception {
        // No register handler: this test watches only the toast, the outbox and the dialog's
        // ticket.
        G4BIDSCore.regist(null);
        RegisterActivity screen = open(RegisterActivity.class);
        type(screen, R.id.editPhoneNum, "13800000011");
        click(screen, R.id.btnAuthCode);
        // slide(false) lets go 20 steps past the gap, so the server refuses the puzzle and no SMS
        // is filed.
        CreateAuthCodeDialog dialog = slide(false);
        String firstTicket = (String) Harness.field(dialog, "ticket");
        await(() -> "验证失败，请重试".equals(toast()));
        assertNull(cau.smsOutbox.get("13800000011"));
        // Waits for a new ticket, meaning a fresh puzzle has loaded. Without this wait,
        // slide(true) could read the old ticket's gap. field throws checked exceptions, so the
        // lambda answers false on one.
        await(() -> { try { return !firstTicket.equals(Harness.field(dialog, "ticket")); } catch (Exception e) { return false; } });
        slide(true);
        // The code button turns disabled once the SMS request is accepted.
        await(() -> !screen.findViewById(R.id.btnAuthCode).isEnabled());
        assertTrue(cau.smsOutbox.containsKey("13800000011"));
    }

    @Test
    public void registerGoesFromSmsCodeToTheServerAndAnswersTheHandler() {
        G4BIDSCore.regist(new RegisterHandler() {
            public void Success(RegsterResp resp) { got.add("ok:" + resp.getMsg()); }
            public void Error(ErrorResp error) { got.add("err:" + error.getMsg()); }
        });
        RegisterActivity screen = open(RegisterActivity.class);
        type(screen, R.id.editPhoneNum, "13800000012");
        String code = smsCode(screen, R.id.btnAuthCode, "13800000012");
        // A six-digit code certain to differ from the one sent, so the first attempt passes the
        // form checks and fails at the server.
        type(screen, R.id.editAuthCode, code.equals("000000") ? "111111" : "000000");
        type(screen, R.id.editLoginPassword, "Abc123");
        type(screen, R.id.editLoginPassword2, "Abc123");
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        type(screen, R.id.editUser, "李四");
        type(screen, R.id.editIdCardName, "440106198506151239");
        click(screen, R.id.btnRegister);
        await(() -> got.size() == 1);
        type(screen, R.id.editAuthCode, code);
        click(screen, R.id.btnRegister);
        await(() -> got.size() == 2);
        assertEquals("[err:短信验证码错误, ok:注册成功]", got.toString());
        // The server now holds the user under the typed mobile, with the typed name and ID number.
        StandInCau.User user = cau.users.get("13800000012");
        assertEquals("李四", user.name);
        assertEquals("440106198506151239", user.idNum);
        // A successful registration closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginHandsTheProfileMapOrRefusesAWrongPasswordOrUnknownUserWithTheirMessages() {
        // The success entry expects user_level 1 for this user, whose realNameVerified is set to
        // "1".
        Harness.user("13800000013", "王五", "110101199003070011").realNameVerified = "1";
        LoginHandle handle = new LoginHandle() {
            public void Error(Error error) { got.add("err:" + error.getDescription()); }
            public void Success(HashMap data) { got.add("ok:" + data.get("mobile") + "," + data.get("user_real_name") + "," + data.get("user_level")); }
        };
        G4BIDSCore.login(host, handle);
        LoginActivity screen = open(LoginActivity.class);
        type(screen, R.id.editUser, "13800000013");
        // Harness.user gives every user "Abc123", so this first attempt has a wrong password.
        type(screen, R.id.editPassword, "Abc124");
        click(screen, R.id.btnLogin);
        await(() -> got.size() == 1);
        assertEquals("账户或密码错误", toast());
        // A refused login stores no session.
        assertFalse(OpenamAPI.logined());
        // An unknown mobile: the toast differs from the wrong-password one, yet the handler gets
        // the same description, as the final list shows.
        type(screen, R.id.editUser, "13800000099");
        click(screen, R.id.btnLogin);
        await(() -> got.size() == 2);
        assertEquals("用户不存在", toast());
        type(screen, R.id.editUser, "13800000013");
        type(screen, R.id.editPassword, "Abc123");
        click(screen, R.id.btnLogin);
        await(() -> got.size() == 3);
        assertEquals("[err:登录失败！, err:登录失败！, ok:13800000013,王五,1]", got.toString());
        assertTrue(OpenamAPI.logined());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logoutClearsTheSessionSoTheLoginGatesHoldAgain() {
        // With no session, logout only shows the not-logged-in toast.
        G4BIDSCore.Logout();
        assertEquals("您还未登录，需要登录后才能使用实名功能", toast());
        Harness.signIn(Harness.user("13800000014", "赵六", "440102199201014566"));
        G4BIDSCore.Logout();
        assertEquals("退出登录成功", toast());
        assertFalse(OpenamAPI.logined());
        // Each of these jobs is gated on a session. After logout none starts a screen, as the null
        // next-started activity confirms, and the latest toast is the login prompt.
        G4BIDSCore.changePassword(host, passwordHandle());
        G4BIDSCore.changeMobile(host, null);
        G4BIDSCore.face(null, "ac_facedect", "x");
        G4BIDSCore.ocr(null);
        assertEquals("请先登录！", toast());
        assertNull(shadowOf(host.getApplication()).getNextStartedActivity());
    }

    @Test
    public void getInfoAndRefreshTokenAnswerFromTheServer() {
        GetInfoHandle info = new GetInfoHandle() {
            public void Success(String msg) { got.add("info:" + msg); }
            public void Error(com.g4b.g4bidssdk.openam.model.ErrorResp e) { got.add("info-err"); }
        };
        RefreshToken refresh = new RefreshToken() {
            public void Success(String msg) { got.add("refresh:" + msg); }
            public void Error(com.g4b.g4bidssdk.openam.model.ErrorResp e) { got.add("refresh-err"); }
        };
        // Called before any sign-in, so the first answer comes through Error.
        G4BIDSCore.getInfo(host, info);
        await(() -> got.size() == 1);
        Harness.signIn(Harness.user("13800000015", "钱七", "110101199003070011"));
        // Tokens stored by signIn, kept to compare after the refresh and to replay the spent
        // refresh token.
        String oldAccess = OpenamStorage.readAccssToken();
        String oldRefresh = OpenamStorage.readRefreshToken();
        G4BIDSCore.getInfo(host, info);
        await(() -> got.size() == 2);
        G4BIDSCore.refreshToken(refresh);
        await(() -> got.size() == 3);
        // A successful refresh stores a different access token.
        assertNotEquals(oldAccess, OpenamStorage.readAccssToken());
        // Puts back the refresh token already spent; the expected fourth entry is refresh-err, so
        // the server refuses it.
        OpenamStorage.saveRefreshToken(oldRefresh);
        G4BIDSCore.refreshToken(refresh);
        await(() -> got.size() == 4);
        assertEquals("[info-err, info:获取用户信息成功, refresh:refresh成功, refresh-err]", got.toString());
    }

    @Test
    public void changePasswordOfTheSignedInUserWithTheSmsCode() {
        StandInCau.User user = Harness.user("13800000016", "孙八", "440106198506151239");
        Harness.signIn(user);
        G4BIDSCore.changePassword(host, passwordHandle());
        // changePassword opens ForgetPasswordActivity, which has no phone field; the SMS goes to
        // the signed-in user's mobile.
        ForgetPasswordActivity screen = open(ForgetPasswordActivity.class);
        String code = smsCode(screen, R.id.btnAuthCode, "13800000016");
        type(screen, R.id.editNewPsw, "Xyz789");
        type(screen, R.id.editNewPsw2, "Xyz789");
        // A code certain to be wrong comes first, giving the error entry.
        type(screen, R.id.editAuthCode, code.equals("000000") ? "111111" : "000000");
        click(screen, R.id.btnConfirm);
        await(() -> got.size() == 1);
        type(screen, R.id.editAuthCode, code);
        click(screen, R.id.btnConfirm);
        await(() -> got.size() == 2);
        assertEquals("[err:修改失败！, ok:密码修改成功]", got.toString());
        // The server's user record now holds the new password.
        assertEquals("Xyz789", user.password);
    }

    @Test
    public void forgottenPasswordResetForTheTypedMobile() {
        StandInCau.User user = Harness.user("13800000017", "周九", "110101199003070011");
        G4BIDSCore.ForgetPassword(host, passwordHandle());
        // ForgetPassword opens ChangePasswordActivity, where the mobile is typed.
        ChangePasswordActivity screen = open(ChangePasswordActivity.class);
        // An unregistered mobile and a made-up code give the first error without any SMS.
        type(screen, R.id.editPhoneNum, "13800000099");
        type(screen, R.id.editNewPsw, "Xyz789");
        type(screen, R.id.editNewPsw2, "Xyz789");
        type(screen, R.id.editAuthCode, "123456");
        click(screen, R.id.btnConfirm);
        await(() -> got.size() == 1);
        type(screen, R.id.editPhoneNum, "13800000017");
        // smsCode runs before type, and the phone is already typed, so the code is sent to this
        // mobile and then typed in.
        type(screen, R.id.editAuthCode, smsCode(screen, R.id.btnAuthCode, "13800000017"));
        click(screen, R.id.btnConfirm);
        await(() -> got.size() == 2);
        assertEquals("[err:修改失败！, ok:密码修改成功]", got.toString());
        assertEquals("Xyz789", user.password);
    }

    @Test
    public void changeMobileNeedsPasswordAndBothSmsCodes() {
        StandInCau.User user = Harness.user("13800000018", "吴十", "440102199201014566");
        Harness.signIn(user);
        G4BIDSCore.changeMobile(host, new ChangeMobileHandle() {
            public void Error(Error error) { got.add("err:" + error.getDescription()); }
            public void Success(String msg) { got.add("ok:" + msg); }
        });
        ChangeMobile screen = open(ChangeMobile.class);
        type(screen, R.id.editNewPhoneNum, "13800000019");
        // One code for the session's mobile and one for the new number, each from its own button
        // and puzzle.
        String oldCode = smsCode(screen, R.id.btnAuthCode, "13800000018");
        String newCode = smsCode(screen, R.id.btnNAuthCode, "13800000019");
        type(screen, R.id.editAuthCode, oldCode);
        type(screen, R.id.editNewAuthCode, newCode);
        // A wrong account password first; the SMS codes are already right.
        type(screen, R.id.editNewPsw, "Abc999");
        click(screen, R.id.btnConfirm);
        await(() -> got.size() == 1);
        type(screen, R.id.editNewPsw, "Abc123");
        click(screen, R.id.btnConfirm);
        await(() -> got.size() == 2);
        assertEquals("[err:修改失败！, ok:手机号修改成功]", got.toString());
        // The server's user record now carries the new mobile.
        assertEquals("13800000019", user.mobile);
    }

    @Test
    public void settingsScreenSavesAddressesAndUserOnlyWhenComplete() {
        G4BIDSCore.ChangeBaseApi(host);
        ChangeBaseApi screen = open(ChangeBaseApi.class);
        type(screen, R.id.addcauapi, "http://127.0.0.1:1/cau");
        // With only the CAU address filled, save refuses with the empty-field toast.
        click(screen, R.id.save);
        assertEquals("信息不能为空", toast());
        type(screen, R.id.addopapi, "http://127.0.0.1:1/op");
        type(screen, R.id.addusername, "郑一");
        type(screen, R.id.addusermobile, "13800000020");
        type(screen, R.id.adduseridcardnum, "110101199003070011");
        // save stores the CAU and OpenAM addresses and the user fields, and savesign stores the
        // sign address on its own.
        click(screen, R.id.save);
        type(screen, R.id.addsignapi, "http://127.0.0.1:1/sign");
        click(screen, R.id.savesign);
        assertEquals("http://127.0.0.1:1/cau", G4BIDSConfig.getCauBaseApi());
        assertEquals("http://127.0.0.1:1/op", G4BIDSConfig.getOpenamBaseApi());
        assertEquals("郑一", G4BIDSConfig.getUserName());
        assertEquals("http://127.0.0.1:1/sign", G4BIDSConfig.getSignBaseApi());
        // The restart is expected to start LoginActivity. A null intent is compared as null, so a
        // failure shows as a mismatch rather than a NullPointerException.
        ChangeBaseApi.restartAPP(screen, 0);
        Intent restart = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart == null ? null : restart.getComponent().getClassName());
    }
}
