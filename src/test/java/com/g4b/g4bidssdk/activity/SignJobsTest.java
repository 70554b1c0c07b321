/*
 * Exercises the SDK's signing features end to end: confirming a QR login, looking up certificate
 * info, signing data through the companion app or through the SDK's own certificate and PIN, the
 * JavaScript bridge put on a host page, and the sign page opened by heaveApp. setUp starts the
 * harness, opens a host activity, makes companion the binder returned for the companion's
 * DataSignService component, and records the test person on the Harness server. Handler results
 * arrive in got, often from other threads, so tests wait on its size with await before asserting.
 * Installing the companion package or leaving it missing chooses between the companion path and
 * the own-certificate path.
 */
package com.g4b.g4bidssdk.activity;

import static com.g4b.g4bidssdk.activity.Harness.await;
import static com.g4b.g4bidssdk.activity.Harness.cau;
import static com.g4b.g4bidssdk.activity.Harness.click;
import static com.g4b.g4bidssdk.activity.Harness.open;
import static com.g4b.g4bidssdk.activity.Harness.toast;
import static com.g4b.g4bidssdk.activity.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.activity.base.SigCertPki;
import com.g4b.g4bidssdk.broadcastReciver.signBroadcastReciver;
import com.g4b.g4bidssdk.cau.handle.GetSignCertInfoVerifyUtilHandle;
import com.g4b.g4bidssdk.handle.DataSignHandler;
import com.g4b.g4bidssdk.handle.GetSignCertInfoHandler;
import com.g4b.g4bidssdk.openam.OpenamStorage;
import com.g4b.g4bidssdk.utility.GetSignCertInfoUtility;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInCompanionApp;

/** QR sign-in, certificate info, signing (companion app or own certificate), the JS bridge and the sign page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignJobsTest {
    /**
     * The person the Harness server knows. Pairing a different name with the same ID is used below
     * to provoke refusals.
     */
    private static final String NAME = "林五", ID = "440106198506151239";
    /**
     * Binder that answers for the companion's DataSignService; tests also call it directly to send
     * a reply and to verify signatures.
     */
    private StandInCompanionApp companion;
    /**
     * Thread-safe because handlers append from worker or binder threads while the test thread
     * polls the list's size.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private Application app;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        app = Harness.start();
        host = Robolectric.setupActivity(Activity.class);
        companion = new StandInCompanionApp(NAME, ID, "13800000051");
        // A bind to this component name is answered with companion.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.g4b.shiminrenzheng", "com.g4b.shiminrenzheng.server.DataSignService"), companion);
        // Registers NAME under ID on the Harness server so that certificate checks for this pair
        // succeed.
        cau.people.put(ID, NAME);
    }

    /**
     * Makes the package manager report the companion package; this is what sends the bridge test
     * below down the companion path.
     */
    private void installCompanion() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.g4b.shiminrenzheng";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Records success text as it is and errors with an "err:" prefix, so one list shows both kinds
     * of outcome in call order.
     */
    private DataSignHandler signHandle() {
        return new DataSignHandler() {
            public void onError(String e) { got.add("err:" + e); }
            public void onSuccess(String s) { got.add(s); }
        };
    }

    @Test
    public void scannedLoginLinkIsConfirmedForTheSignedInUser() {
        // Signs in a Harness user, opens a web login to get its authId, then starts the QR flow
        // from the host activity.
        Harness.signIn(Harness.user("13800000052", NAME, ID));
        String authId = cau.openWebLogin();
        G4BIDSCore.toQRCode(host);
        QRCodeActivity scanner = open(QRCodeActivity.class);
        boolean scanAsked = false;
        // Drains every start and checks that one of them was the zxing SCAN action restricted to
        // this app's own package.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // the scan request, for the app's own scanner
            scanAsked |= "com.google.zxing.client.android.SCAN".equals(i.getAction()) && app.getPackageName().equals(i.getPackage());
        }
        assertTrue(scanAsked);
        String link = G4BIDSConfig.getCauBaseApi() + "/qrsite/ac_accesstoken/" + authId;
        // Passing the result straight to onActivityResult with the integrator's request code takes
        // the place of a camera scan.
        scanner.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", link));
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Peeked rather than taken, so open() below can consume it while the test keeps the intent
        // to replay it later.
        Intent confirm = shadowOf(app).peekNextStartedActivity();
        ConfirmLoginActivity screen = open(ConfirmLoginActivity.class);
        click(screen, R.id.btnConfirmLogin);
        await(() -> "登录成功".equals(toast()));
        // The Harness server now records the login for authId as confirmed by access token.
        assertEquals("accesstoken", cau.webLogin(authId));
        // Replaying the same confirmation intent on a new screen is expected to end with the
        // failure toast.
        ConfirmLoginActivity again = Robolectric.buildActivity(ConfirmLoginActivity.class, confirm).setup().get();
        click(again, R.id.btnConfirmLogin);
        await(() -> "登录失败".equals(toast()));
        // a refused request (the token has lapsed) is reported too
        OpenamStorage.saveAccessToken("expired");
        // Clears the earlier failure toast so that the next await cannot be satisfied by it.
        ShadowToast.reset();
        ConfirmLoginActivity lapsed = Robolectric.buildActivity(ConfirmLoginActivity.class, confirm).setup().get();
        click(lapsed, R.id.btnConfirmLogin);
        await(() -> "登录失败".equals(toast()));
    }

    @Test
    public void signCertInfoFromTheCompanionOrByPreApplication() {
        // Records the certInfo entry of the success map, or the error text with an "err:" prefix.
        GetSignCertInfoHandler handler = new GetSignCertInfoHandler() {
            public void onError(String msg) { got.add("err:" + msg); }
            public void onSuccess(HashMap info) { got.add(String.valueOf(info.get("certInfo"))); }
        };
        // Three lookups are made: one with an empty ID number, one for the matching person, and
        // one with a wrong name and the right ID. Each waits for its answer before the next is
        // sent, so the results stay in call order; the first is expected to hold a certOwner
        // field, the second the ID, and the third an error.
        G4BIDSCore.getSignCertInfo(app, "RSA", "SHA256", handler, "13800000051", NAME, "", "sig", "1");
        await(() -> got.size() == 1);
        G4BIDSCore.getSignCertInfo(app, "RSA", "SHA256", handler, "13800000051", NAME, ID, "sig", "1");
        await(() -> got.size() == 2);
        G4BIDSCore.getSignCertInfo(app, "RSA", "SHA256", handler, "13800000051", "冒名", ID, "sig", "1");
        await(() -> got.size() == 3);
        assertTrue(got.get(0), got.get(0).contains("\"certOwner\":"));
        assertTrue(got.get(1), got.get(1).contains(ID));
        assertTrue(got.get(2), got.get(2).startsWith("err:"));
    }

    /** The certificate-info service as not yet bound, so the next request binds this test's companion. */
    private static void unbindCertInfoService() throws Exception {
        // Clears the static bound-service field by reflection; this depends on the field keeping
        // the name getSignCertInfoService.
        Field service = GetSignCertInfoUtility.class.getDeclaredField("getSignCertInfoService");
        service.setAccessible(true);
        service.set(null, null);
    }

    @Test
    public void eachCertInfoRequestIsAnsweredOnceAndLeavesTheQueue() throws Exception {
        GetSignCertInfoHandler handler = new GetSignCertInfoHandler() {
            public void onError(String msg) { got.add("err:" + msg); }
            public void onSuccess(HashMap info) { got.add(String.valueOf(info.get("certInfo"))); }
        };
        // Two requests are sent back to back right after the service is cleared, and each is
        // expected to be answered.
        unbindCertInfoService();
        G4BIDSCore.getSignCertInfo(app, "RSA", "SHA256", handler, "13800000051", NAME, "", "sig", "1");
        G4BIDSCore.getSignCertInfo(app, "RSA", "SHA256", handler, "13800000051", NAME, ID, "sig", "1");
        await(() -> got.size() == 2);
        // A further reply from the companion after both requests were answered must reach no
        // handler, so the count stays at 2.
        companion.SignFile("later reply");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        // With the phone-state permission denied, the request is expected to fail with the
        // permission error.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        G4BIDSCore.getSignCertInfo(app, "RSA", "SHA256", handler, "13800000051", NAME, ID, "sig", "1");
        await(() -> got.size() == 3);
        assertEquals("err:获取权限失败", got.get(2));
        // Restores the permission so the later lookups in this test are not affected.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        unbindCertInfoService();
        // Calls the utility directly, with its own handler type whose methods are Error and
        // Success, instead of going through G4BIDSCore.
        GetSignCertInfoUtility one = new GetSignCertInfoUtility();
        GetSignCertInfoVerifyUtilHandle direct = new GetSignCertInfoVerifyUtilHandle() {
            public void Error(String msg) { got.add("err:" + msg); }
            public void Success(HashMap info) { got.add(String.valueOf(info.get("certInfo"))); }
        };
        one.getSignCertInfo(app, "13800000051", NAME, "", "sig", "1", "RSA", "SHA256", direct);
        one.getSignCertInfo(app, "13800000051", NAME, ID, "sig", "1", "RSA", "SHA256", direct);
        await(() -> got.size() == 5);
        assertTrue(got.toString(), got.get(3).contains("\"certOwner\":") && got.get(4).contains(ID));

        unbindCertInfoService();
        // Declaring the action unbindable makes the bind fail, which is expected to surface as the
        // no-certificate error.
        shadowOf(app).declareActionUnbindable("com.g4b.shiminrenzheng.server.DataSignService");
        G4BIDSCore.getSignCertInfo(app, "RSA", "SHA256", handler, "13800000051", NAME, ID, "sig", "1");
        await(() -> got.size() == 6);
        assertEquals("err:获取不到证书信息！", got.get(5));
    }

    @Test
    public void dataSignIsSignedByTheCompanionApp() throws Exception {
        // The companion signs the UTF-8 bytes and can verify its own signature over them.
        byte[] data = "合同".getBytes(StandardCharsets.UTF_8);
        G4BIDSCore.dataSign(app, data, "RSA", "SHA256", signHandle());
        await(() -> got.size() == 1);
        assertTrue(companion.verify(data, got.get(0)));
        // Empty data is expected to be refused with the empty-data error. The wait accepts two or
        // more answers, and the assertion reads only the second.
        G4BIDSCore.dataSign(app, new byte[0], "RSA", "SHA256", signHandle());
        await(() -> got.size() >= 2);
        assertEquals("err:签名数据为空", got.get(1));
    }

    @Test
    public void signDataWithoutTheCompanionUsesAnOwnCertificateAndThePin() throws Exception {
        byte[] data = "发票".getBytes(StandardCharsets.UTF_8);
        // The companion is not installed in this test, so signing uses the SDK's own certificate;
        // a wrong name first gets the certificate error.
        G4BIDSCore.G4BPKI_signData(host, data, "RSA", "SHA256", signHandle(), "冒名", ID, "sig", "1");
        await(() -> got.size() == 1);
        assertEquals("err:获取证书失败", got.get(0));
        // For the right person, a PIN screen (DataSignActivity) opens. Typing a PIN and pressing
        // sign yields a signature the Harness server verifies, and the screen finishes.
        G4BIDSCore.G4BPKI_signData(host, data, "RSA", "SHA256", signHandle(), NAME, ID, "sig", "1");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DataSignActivity screen = open(DataSignActivity.class);
        type(screen, R.id.ed_text, "123456");
        click(screen, R.id.btn_bridgeSign);
        await(() -> got.size() == 2);
        assertTrue(cau.verify(data, got.get(1)));
        assertTrue(screen.isFinishing());
        // without the phone-state permission and with no page registered, the handler hears of it
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        G4BIDSCore.setWebView(null);
        G4BIDSCore.G4BPKI_signData(host, data, "RSA", "SHA256", signHandle(), NAME, ID, "sig", "1");
        assertEquals("err:获取权限失败", got.get(2));
    }

    @Test
    public void registerCertEnvPutsTheSigningBridgeOnTheHostPage() {
        // With the companion installed, registerCertEnv is expected to add SigCertPki to the page
        // as ids3rdSDKCore, which the test reads after idling and a page start.
        installCompanion();
        G4BIDSConfig.setUserName(NAME);
        G4BIDSConfig.setIdCardNum(ID);
        WebView page = new WebView(host);
        G4BIDSCore.registerCertEnv(host, page, "sdk-token", "unique", "http://127.0.0.1/cb", "1.0");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://127.0.0.1/page", null);
        SigCertPki bridge = (SigCertPki) shadowOf(page).getJavascriptInterface("ids3rdSDKCore");

        // Bridge answers go back as JavaScript URLs loaded into the page, and the tests match the
        // call text; for example, getPhoneNumResponse carries the mobile, 0, null and the handle
        // "h1".
        bridge.getPhoneNum("h1");
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("getPhoneNumResponse(\"13800000051\",0,null,\"h1\")"));
        bridge.requestSigTokenWithoutPackage("{\"a\":1}", "{\"f\":2}", "h2");
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("'0', '签名成功', 'h2'"));
        // A sign-result broadcast with code "0" is relayed to the pending h2 request as '-1' with
        // its message. Code "1" relays msg as the result, together with '0' and the success text.
        new signBroadcastReciver().onReceive(app, new Intent().putExtra("signResult", "{\"code\":\"0\",\"msg\":\"签名失败\"}"));
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("'-1', '签名失败', 'h2'"));
        new signBroadcastReciver().onReceive(app, new Intent().putExtra("signResult", "{\"code\":\"1\",\"msg\":\"S1\"}"));
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("'S1', '0', '签名成功', 'h2'"));

        // A bridge built with a wrong name for ID is expected to answer getSignCertInfo with null,
        // -1 and the failure text.
        new SigCertPki(host, page, ID, "冒名", "13800000051", "").getSignCertInfo("h4");
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("getSignCertInfoResponse(null,-1,'获取失败!!',\"h4\")"));
        // With the phone-state permission denied, the registered bridge gives the same failure.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        bridge.getSignCertInfo("h5");
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("getSignCertInfoResponse(null,-1,'获取失败!!',\"h5\")"));

        // realManVerify starts RealManActivity with the name and ID as extras.
        bridge.realManVerify(NAME, ID, "h3");
        Intent realMan = shadowOf(app).getNextStartedActivity();
        assertEquals(RealManActivity.class.getName(), realMan.getComponent().getClassName());
        assertEquals(NAME, realMan.getStringExtra("idCardName"));
        assertEquals(ID, realMan.getStringExtra("idCardNumber"));
    }

    @Test
    public void pageSignatureWithoutTheCompanionCoversThePageRequest() {
        // Without the companion package, the page's sign request opens DataSignActivity. Its
        // signData extra is JSON that holds the two page arguments as escaped strings under
        // authzInfo and sigFileInfo.
        G4BIDSConfig.setUserName(NAME);
        G4BIDSConfig.setIdCardNum(ID);
        WebView page = new WebView(host);
        G4BIDSCore.registerCertEnv(host, page, "sdk-token", "unique", "http://127.0.0.1/cb", "1.0");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://127.0.0.1/page", null);
        SigCertPki bridge = (SigCertPki) shadowOf(page).getJavascriptInterface("ids3rdSDKCore");

        bridge.requestSigTokenWithoutPackage("{\"a\":1}", "{\"f\":2}", "h6");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        DataSignActivity screen = open(DataSignActivity.class);
        String signed = new String(screen.getIntent().getByteArrayExtra("signData"), StandardCharsets.UTF_8);
        assertTrue(signed, signed.contains("\"authzInfo\":\"{\\\"a\\\":1}\"") && signed.contains("\"sigFileInfo\":\"{\\\"f\\\":2}\""));
        type(screen, R.id.ed_text, "123456");
        // Denying the permission just before signing sends the error back to the page under handle
        // h6, and the PIN screen finishes.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(screen, R.id.btn_bridgeSign);
        await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("(\"获取权限失败\", '-1', '签名失败', \"h6\")"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void heaveAppOpensTheSignPageWithTheBridgeAndAScannedTargetUrlItsPage() {
        // heaveApp opens WebActivity at the sign base API and puts SigCertPki on its web view once
        // a page starts.
        G4BIDSCore.heaveApp();
        WebActivity page = open(WebActivity.class);
        WebView web = page.findViewById(R.id.webView);
        assertEquals(G4BIDSConfig.getSignBaseApi(), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, G4BIDSConfig.getSignBaseApi(), null);
        assertTrue(shadowOf(web).getJavascriptInterface("ids3rdSDKCore") instanceof SigCertPki);

        // A scanned JSON with a targetUrl needs both the real-name and real-man flags; with only
        // real-name set, the real-man prompt toast is shown.
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class).setup().get();
        Intent scan = new Intent().putExtra("SCAN_RESULT", "{\"targetUrl\":\"http://127.0.0.1/sign\"}");
        OpenamStorage.saveAccessToken("AT");
        OpenamStorage.saveRealNameVerified("1");
        scanner.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
        assertEquals("请先进行实人认证!", toast());
        OpenamStorage.saveRealManVerified("1");
        // Drains the start queue so that open() picks up the WebActivity started by the second
        // scan.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what opening the scanner started
        }
        scanner.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, scan);
        WebActivity target = open(WebActivity.class);
        assertEquals("http://127.0.0.1/sign", shadowOf((WebView) target.findViewById(R.id.webView)).getLastLoadedUrl());

        // Destroying a WebActivity is expected to unbind its mServiceConnection.
        ActivityController<WebActivity> closed = Robolectric.buildActivity(WebActivity.class).setup().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(closed.get().mServiceConnection));
    }
}
