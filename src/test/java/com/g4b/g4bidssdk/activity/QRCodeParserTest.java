/*
 * Drives QRCodeActivity.parserQRCodeString with JSON shaped like a scanned link's answer and
 * checks which screen, dialog or toast each auth_comp branch leads to. Each test opens a fresh
 * scanner through screen(), which drains whatever that screen started on opening. It then feeds
 * payloads built by qr() and reads the resulting start with next(), which idles the main looper
 * first so posted work runs. The tokens and mobile number held in OpenamStorage decide each
 * branch's outcome, so the tests change them between calls.
 */
package com.g4b.g4bidssdk.activity;

import static com.g4b.g4bidssdk.activity.Harness.await;
import static com.g4b.g4bidssdk.activity.Harness.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.RemoteException;

import com.g4b.Bridge3appQRInterface;
import com.g4b.ITaskQRCallback;
import com.g4b.g4bidssdk.openam.OpenamStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Each branch of QRCodeActivity.parserQRCodeString, on the JSON a scanned link answers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeParserTest {
    /**
     * The application from Harness.start; its shadow records the started activities, bound
     * services and unbound connections that the tests read.
     */
    private Application app;

    @Before
    public void setUp() {
        app = Harness.start();
    }

    /**
     * setup() runs the lifecycle up to resumed, and the loop empties the started-activity queue,
     * so a later next() sees only starts caused by parserQRCodeString.
     */
    private QRCodeActivity screen() {
        QRCodeActivity a = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what opening the screen started
        }
        return a;
    }

    /**
     * Builds a status-"1" payload with auth_id fixed at "A-1". The extra text is spliced in raw
     * before the closing brace, so it must begin with a comma; for example
     * ",\"unifyUserAcc\":\"1\"" yields ...\"auth_id\":\"A-1\",\"unifyUserAcc\":\"1\"}.
     */
    private static String qr(String authComp, String extra) {
        return "{\"status\":\"1\",\"auth_comp\":\"" + authComp + "\",\"auth_id\":\"A-1\"" + extra + "}";
    }

    /**
     * Idling first lets a start posted to the main looper happen. The returned intent is consumed
     * from the queue, and the result is null when nothing was started.
     */
    private Intent next() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void accessTokenBranchConfirmsWhenSignedInElseLogsIn() {
        QRCodeActivity a = screen();
        // A status of "0" and text that is not JSON are both expected to start nothing; the single
        // assertNull below checks both at once.
        a.parserQRCodeString("{\"status\":\"0\",\"errMsg\":\"过期\"}");
        a.parserQRCodeString("not json");
        assertNull(next());

        // With no access token stored, the access-token branch is expected to send the user to
        // LoginActivity.
        a.parserQRCodeString(qr("ac_accesstoken", ""));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Once a token exists, the same payload goes to ConfirmLoginActivity, which carries
        // auth_comp as "label" and auth_id as "signText".
        OpenamStorage.saveAccessToken("AT");
        a.parserQRCodeString(qr("ac_accesstoken", ""));
        Intent confirm = next();
        assertEquals(ConfirmLoginActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("ac_accesstoken", confirm.getStringExtra("label"));
        assertEquals("A-1", confirm.getStringExtra("signText"));
    }

    @Test
    public void mobileCertBranchSignsThroughCompanionOrAsksForItsStartRight() throws Exception {
        // No companion package is installed yet, so the mobile-cert branch is expected to show an
        // alert dialog instead of signing.
        QRCodeActivity unbound = screen();
        unbound.parserQRCodeString(qr("ac_mobilecert", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        List<String> signed = new ArrayList<>();
        // Binder for the companion's QR service: SignData records the request text,
        // registerQRCallback keeps the callback, and unregisterQRCallback appends "unregistered"
        // so the test can see when a screen deregisters.
        Bridge3appQRInterface.Stub companion = new Bridge3appQRInterface.Stub() {
            ITaskQRCallback callback;
            public int basicsum(int a, int b) { return a + b; }
            public void SignData(String r) { signed.add(r); }
            public void registerQRCallback(ITaskQRCallback c) { callback = c; }
            public void unregisterQRCallback(ITaskQRCallback c) { callback = null; signed.add("unregistered"); }
        };
        // Installing the package and mapping the service intent to the stub lets a newly built
        // QRCodeActivity bind to it during setup.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.g4b.shiminrenzheng";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.g4b.shiminrenzheng.server.QRService").setPackage("com.g4b.shiminrenzheng"),
                new ComponentName("com.g4b.shiminrenzheng", "QRService"), companion);
        ActivityController<QRCodeActivity> screen = Robolectric.buildActivity(QRCodeActivity.class).setup();
        QRCodeActivity bound = screen.get();
        bound.parserQRCodeString(qr("ac_mobilecert", ""));
        // The payload's auth_id "A-1" reaches SignData through the bound stub before this line
        // runs, with no idling needed.
        assertEquals("[A-1]", signed.toString());
        // the companion answers on a binder thread
        Thread reply = new Thread(() -> {
            try {
                bound.mCallback.actionQRPerformed("已签名");
            } catch (RemoteException e) {
                throw new AssertionError(e);
            }
        });
        reply.start();
        reply.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已签名", toast());

        // Clearing mService models a lost connection; the next mobile-cert scan must not reach
        // SignData, so the list stays "[A-1]".
        bound.mService = null; // disconnected
        bound.parserQRCodeString(qr("ac_mobilecert", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[A-1]", signed.toString());
        // Destroying this screen is expected to unbind its single connection without calling
        // unregisterQRCallback, which would have appended "unregistered".
        screen.destroy();
        assertEquals("[A-1]", signed.toString());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        // For a screen built after the earlier one and idled, destroy is expected to call
        // unregisterQRCallback, giving "[A-1, unregistered]".
        ActivityController<QRCodeActivity> connected = Robolectric.buildActivity(QRCodeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        connected.destroy();
        assertEquals("[A-1, unregistered]", signed.toString());
    }

    @Test
    public void faceBranchFollowsAccountAndSignIn() {
        // With a token and mobile stored, a matching unifyUserAcc leads to FaceVeriyActivity with
        // requestCodes "QRCode" and auth_id as signText.
        QRCodeActivity a = screen();
        OpenamStorage.saveAccessToken("AT");
        OpenamStorage.saveMobile("13800000001");
        a.parserQRCodeString(qr("ac_facedect", ",\"unifyUserAcc\":\"13800000001\""));
        Intent face = next();
        assertEquals(FaceVeriyActivity.class.getName(), face.getComponent().getClassName());
        assertEquals("QRCode", face.getStringExtra("requestCodes"));
        assertEquals("A-1", face.getStringExtra("signText"));

        // A different unifyUserAcc starts nothing and instead shows the wrong-account toast.
        a.parserQRCodeString(qr("ac_facedect", ",\"unifyUserAcc\":\"13900000009\""));
        assertNull(next());
        assertEquals("请使用对应的账户扫描该二维码", toast());

        // Without unifyUserAcc, the face screen receives auth_comp itself as requestCodes.
        a.parserQRCodeString(qr("ac_facedect", ""));
        assertEquals("ac_facedect", next().getStringExtra("requestCodes"));

        // An empty token sends the face branch to LoginActivity.
        OpenamStorage.saveAccessToken("");
        a.parserQRCodeString(qr("ac_facedect", ""));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        // Registers a user on the Harness server and opens a real web-login ticket. With the
        // mobile cleared and the refresh token empty, the scan is expected to sign in in the
        // background, store both tokens and then start the face screen.
        Harness.user("13800000061", "周六", "110101199003070061");
        String ticket = "{\"status\":\"1\",\"auth_comp\":\"ac_facedect\",\"auth_id\":\"" + Harness.cau.openWebLogin()
                + "\",\"unifyUserAcc\":\"13800000061\"}";
        OpenamStorage.saveMobile(null);
        OpenamStorage.saveRefreshToken("");
        a.parserQRCodeString(ticket);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(FaceVeriyActivity.class.getName(), next().getComponent().getClassName());
        assertNotEquals("", OpenamStorage.readAccssToken());
        assertNotEquals("", OpenamStorage.readRefreshToken());
        // Repeating the same ticket with an empty token is expected to log the failure message
        // under the QRCodeActivity tag, start nothing and leave the token empty.
        OpenamStorage.saveAccessToken("");
        a.parserQRCodeString(ticket);
        await(() -> ShadowLog.getLogsForTag("QRCodeActivity").stream().anyMatch(l -> "登录失败".equals(l.msg)));
        assertNull(next());
        assertEquals("", OpenamStorage.readAccssToken());
    }
}
