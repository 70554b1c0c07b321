/*
 * Covers the real-name and real-man (face) jobs of G4BIDSCore against the Harness server cau.
 * cau.realManSource chooses the liveness channel. With 1, the screens take a local liveness result
 * passed to onActivityResult through Harness.liveness. With the default, as in the source-two
 * test, the screens hand off to the identity SDK's EntryActivity, which is answered with
 * AuthUtils.sendResultBroadcast. setUp signs in a fresh Harness user. Outcomes collect in got as
 * "ok", "err" or "err:" plus a message, so a whole run is checked by comparing got.toString() with
 * the expected order.
 */
package com.g4b.g4bidssdk.activity;

import static com.g4b.g4bidssdk.activity.Harness.await;
import static com.g4b.g4bidssdk.activity.Harness.cau;
import static com.g4b.g4bidssdk.activity.Harness.click;
import static com.g4b.g4bidssdk.activity.Harness.open;
import static com.g4b.g4bidssdk.activity.Harness.png;
import static com.g4b.g4bidssdk.activity.Harness.toast;
import static com.g4b.g4bidssdk.activity.Harness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.activities.Auth66Activity;
import cn.zaltalor.sdk.wiiauth.activities.EntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.keyboard.AuthUtils;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.cau.model.ErrorResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp;
import com.g4b.g4bidssdk.cau.model.FaceIdentityResp2;
import com.g4b.g4bidssdk.cau.model.OcrAuthIdentityResp;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle;
import com.g4b.g4bidssdk.handle.FaceIdentityHandle2;
import com.g4b.g4bidssdk.handle.IdCardOcrHandle;
import com.g4b.g4bidssdk.handle.RealManVerifyHandle;
import com.g4b.g4bidssdk.handle.RealNameVerifyHandle;
import com.g4b.g4bidssdk.server.SendVideoService;
import com.google.gson.Gson;
import com.megvii.idcardlib.IDCardScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;

/** Real-name and face (real-man) jobs: channel, licence check, liveness result, compare, upload, identity SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WaApplication.class)
public class VerifyJobsTest {
    /**
     * The person carried by the signed-in Harness user.
     */
    private static final String NAME = "陈一", ID = "110101199003070011";
    /**
     * Thread-safe because callbacks arrive off the test thread while await polls the list's size.
     */
    private final List<String> got = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = Harness.start();
        Harness.signIn(Harness.user("13800000031", NAME, ID));
    }

    /**
     * Reduces face results to "ok" or "err"; the error details are not recorded.
     */
    private FaceIdentityHandle faceHandle() {
        return new FaceIdentityHandle() {
            public void Error(ErrorResp e) { got.add("err"); }
            public void Success(FaceIdentityResp r) { got.add("ok"); }
        };
    }

    /**
     * Keeps the real-man message, as "ok:" or "err:" followed by the text.
     */
    private RealManVerifyHandle realManHandle() {
        return new RealManVerifyHandle() {
            public void Error(String e) { got.add("err:" + e); }
            public void Success(String r) { got.add("ok:" + r); }
        };
    }

    /** The identity SDK's entry screen takes the request; returns its cert token. */
    private String identitySdkTakesOver() {
        // Waits for the SDK to start EntryActivity and checks that its request uses mode 66. It
        // then sets up that screen, expects it to start Auth66Activity, and returns the request's
        // cert token for a result broadcast to echo back.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent entry = shadowOf(app).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), entry.getComponent().getClassName());
        AuthRequestContent request = new Gson().fromJson(entry.getStringExtra("authRequestContent"), AuthRequestContent.class);
        assertEquals(66, request.getMode());
        Robolectric.buildActivity(EntryActivity.class, entry).setup();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Auth66Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return request.getCertToken();
    }

    /**
     * Hex MD5 of the data, two lowercase digits per byte; the Harness server keys uploaded files
     * and chunk counts by this value.
     */
    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    @Test
    public void faceSourceOneLicenceRefusedThenLivenessCompareUploadAndWebLogin() throws Exception {
        // Source 1 selects local liveness. The first face call is expected to fail its licence
        // check with a toast while still recording source "1".
        cau.realManSource = 1;
        String authId = cau.openWebLogin();
        G4BIDSCore.face(faceHandle(), "ac_facedect", authId);
        FaceVeriyActivity screen = open(FaceVeriyActivity.class);
        await(() -> "授权失败！".equals(toast()));
        assertEquals("1", screen.source);

        // png(null) supplies a frame. A successful liveness result leads to a compare, a web login
        // confirmed as "facedect", and the "1 0" success toast.
        byte[] frame = png(null);
        screen.onActivityResult(FaceVeriyActivity.PAGE_INTO_LIVENESS, Activity.RESULT_OK, Harness.liveness(frame));
        await(() -> got.size() == 2 && "facedect".equals(cau.webLogin(authId)));
        assertEquals("[err, ok]", got.toString());
        assertTrue(ShadowToast.showedToast("请求成功 1 0"));

        // The face result also starts SendVideoService with the frame, and the test runs that
        // service by hand.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(SendVideoService.class.getName(), upload.getComponent().getClassName());
        // prepareHold holds the Harness server back, so the test sees the chunk count registered
        // before the file exists, then releases the hold and sees the file arrive.
        cau.prepareHold = new CountDownLatch(1);
        Robolectric.buildService(SendVideoService.class, upload).create().startCommand(0, 1);
        String md5 = md5(frame);
        await(() -> cau.chunkAmounts.containsKey(md5));
        assertFalse(cau.files.containsKey(md5));
        cau.prepareHold.countDown();
        await(() -> cau.files.containsKey(md5));

        // A liveness result without an image opens ResultActivity showing the no-face text.
        screen.onActivityResult(FaceVeriyActivity.PAGE_INTO_LIVENESS, Activity.RESULT_OK, Harness.liveness(null));
        ResultActivity failed = open(ResultActivity.class);
        assertEquals("未检测到人脸", ((TextView) failed.findViewById(R.id.result_text_result)).getText().toString());
    }

    @Test
    public void faceSourceTwoGoesThroughTheIdentitySdkAndItsBroadcast() {
        // With the default source, the face screen hands off to the identity SDK; a broadcast with
        // its cert token and code 10000 gives "ok" and finishes the screen.
        G4BIDSCore.face(faceHandle(), "QRCode", cau.openWebLogin());
        FaceVeriyActivity screen = open(FaceVeriyActivity.class);
        String certToken = identitySdkTakesOver();
        AuthUtils.sendResultBroadcast(certToken, "", 10000);
        await(() -> got.size() == 1);
        assertEquals("[ok]", got.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void faceWithoutLoginComparesTheGivenPersonOrReportsTheIdentitySdkRefusal() {
        FaceIdentityHandle2 handle = new FaceIdentityHandle2() {
            public void Error(ErrorResp e) { got.add("err"); }
            public void Success(FaceIdentityResp2 r) { got.add("ok"); }
        };
        // faceWithouLogin with "faceSwiping" goes through the identity SDK, and code 20001 with
        // that token is reported as an error.
        G4BIDSCore.faceWithouLogin(handle, "faceSwiping", "", "沈二", "440106198506151239");
        FaceVeriyActivity viaSdk = open(FaceVeriyActivity.class);
        AuthUtils.sendResultBroadcast(identitySdkTakesOver(), "", 20001);
        await(() -> got.size() == 1);

        // With source 1 and the person registered, the licence check is expected to fail first
        // (the second "err"); a liveness frame then gives "ok" and the success toast.
        cau.realManSource = 1;
        cau.people.put("440106198506151239", "沈二");
        G4BIDSCore.faceWithouLogin(handle, "other", "", "沈二", "440106198506151239");
        FaceVeriyActivity screen = open(FaceVeriyActivity.class);
        await(() -> "1".equals(screen.source) && got.size() == 2);
        screen.onActivityResult(FaceVeriyActivity.PAGE_INTO_LIVENESS, Activity.RESULT_OK, Harness.liveness(png(null)));
        await(() -> got.size() == 3);
        assertEquals("[err, err, ok]", got.toString());
        assertEquals("实人认证成功", toast());
    }

    @Test
    public void ocrReadsTheScannedCardThenChecksTheRealName() {
        IdCardOcrHandle handle = new IdCardOcrHandle() {
            public void Error(ErrorResp e) { got.add("err:" + e.getMsg()); }
            public void Success(OcrAuthIdentityResp r) { got.add("ok"); }
        };
        // The OCR screen's licence check fails first and shows the retry text in its warranty
        // view.
        G4BIDSCore.ocr(handle);
        IdCardOcrActivity screen = open(IdCardOcrActivity.class);
        TextView warranty = screen.findViewById(R.id.loading_layout_WarrantyText);
        await(() -> "联网授权失败，请点击按钮重新授权".contentEquals(warranty.getText()));

        // IDCardScanActivity is set up from an intent carrying the side and image. Its result is
        // passed to the OCR screen as request 100 for the front side, and the text read from the
        // card fills the name and number fields.
        Intent scan = new Intent().putExtra("side", 0).putExtra("image", png("姓名 何三 公民身份号码 440102199201014566"));
        Intent card = shadowOf(Robolectric.buildActivity(IDCardScanActivity.class, scan).setup().get()).getResultIntent();
        screen.onActivityResult(100, Activity.RESULT_OK, card);
        TextView number = screen.findViewById(R.id.editIdCardNumber);
        await(() -> "440102199201014566".contentEquals(number.getText()));
        assertEquals("何三", ((TextView) screen.findViewById(R.id.editIdCardName)).getText().toString());
        // The back side, sent as request 99, must add exactly one file under the app's own Photo
        // folder and nothing on external storage.
        File photos = new File(screen.getFilesDir(), "Photo");
        int saved = photos.list().length;
        Intent back = new Intent().putExtra("side", 1).putExtra("image", png(null));
        screen.onActivityResult(99, Activity.RESULT_OK,
                shadowOf(Robolectric.buildActivity(IDCardScanActivity.class, back).setup().get()).getResultIntent());
        await(() -> photos.list().length == saved + 1);
        assertFalse("card images stay in the app's own files", new File(Environment.getExternalStorageDirectory(), "Photo").exists());
        // With storage denied, the back button asks for permission; granting it and passing the
        // result is expected to start a scan for side 1.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(screen).clearNextStartedActivities();
        click(screen, R.id.btnContrary);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("the back button scans the back once storage is granted", 1, shadowOf(screen).getNextStartedActivity().getIntExtra("side", -1));
        // The name and ID read from the card are not yet on the Harness server, so the check
        // fails; after registering them, the typed values succeed.
        click(screen, R.id.btnToFace);
        await(() -> got.size() == 1);
        cau.people.put("440102199201014566", "何三");
        G4BIDSCore.ocr(handle);
        IdCardOcrActivity again = open(IdCardOcrActivity.class);
        type(again, R.id.editIdCardName, "何三");
        type(again, R.id.editIdCardNumber, "440102199201014566");
        click(again, R.id.btnToFace);
        await(() -> got.size() == 2);
        assertEquals("ok", got.get(1));
        assertTrue(got.get(0).startsWith("err:"));
    }

    @Test
    public void realNameChecksByTokenAndByTerminalWithTheCredentialsGivenToG4BPKIInit() {
        RealNameVerifyHandle handle = new RealNameVerifyHandle() {
            public void Error(String e) { got.add("err"); }
            public void Success(String r) { got.add("ok"); }
        };
        // RealNameVerify checks with the sign-in token and G4BUntify_realNameVerify with terminal
        // credentials. A wrong name or ID fails on each, and once G4BPKI_init replaces the key,
        // the terminal check fails even for the right person.
        G4BIDSCore.RealNameVerify(app, NAME, ID, handle);
        await(() -> got.size() == 1);
        G4BIDSCore.RealNameVerify(app, "别人", ID, handle);
        await(() -> got.size() == 2);
        G4BIDSCore.G4BUntify_realNameVerify(app, NAME, ID, handle);
        await(() -> got.size() == 3);
        G4BIDSCore.G4BUntify_realNameVerify(app, NAME, "110101199003070012", handle);
        await(() -> got.size() == 4);
        G4BIDSCore.G4BPKI_init(app, Harness.TERMINAL_ID, "not the key");
        G4BIDSCore.G4BUntify_realNameVerify(app, NAME, ID, handle);
        await(() -> got.size() == 5);
        assertEquals("[ok, err, ok, err, err]", got.toString());
    }

    @Test
    public void realManByTokenChecksTheIdentitySdkTokenAndComparesTheLivenessFrame() {
        // The identity SDK's result broadcast carries a different token from the request's, which
        // is reported as a failure.
        G4BIDSCore.RealManVerify(NAME, ID, realManHandle());
        open(RealManTokenActivity.class);
        identitySdkTakesOver();
        AuthUtils.sendResultBroadcast("another token", "", 10000);
        await(() -> got.size() == 1);

        // With source 1, the licence check fails first; the liveness frame then succeeds, and the
        // server marks the user as real-man verified.
        cau.realManSource = 1;
        G4BIDSCore.RealManVerify(NAME, ID, realManHandle());
        RealManTokenActivity screen = open(RealManTokenActivity.class);
        await(() -> "1".equals(screen.source) && got.size() == 2);
        screen.onActivityResult(RealManTokenActivity.PAGE_INTO_LIVENESS, Activity.RESULT_OK, Harness.liveness(png(null)));
        await(() -> got.size() == 3);
        assertEquals("[err:失败, err:授权失败, ok:成功]", got.toString());
        assertEquals("1", cau.users.get("13800000031").realManVerified);
    }

    @Test
    public void realManByTerminalComparesTheGivenPerson() {
        cau.realManSource = 1;
        // A name that is not on the server fails at licence and then at compare; the right person
        // fails at licence and then succeeds.
        G4BIDSCore.G4BUntify_realManVerify("不在册", ID, realManHandle());
        RealManActivity refused = open(RealManActivity.class);
        await(() -> "1".equals(refused.source) && got.size() == 1);
        refused.onActivityResult(RealManActivity.PAGE_INTO_LIVENESS, Activity.RESULT_OK, Harness.liveness(png(null)));
        await(() -> got.size() == 2);
        G4BIDSCore.G4BUntify_realManVerify(NAME, ID, realManHandle());
        RealManActivity screen = open(RealManActivity.class);
        await(() -> "1".equals(screen.source) && got.size() == 3);
        screen.onActivityResult(RealManActivity.PAGE_INTO_LIVENESS, Activity.RESULT_OK, Harness.liveness(png(null)));
        await(() -> got.size() == 4);
        assertEquals("[err:授权失败, err:失败, err:授权失败, ok:成功]", got.toString());
    }

    @Test
    public void faceAndRealManScreensReportADeniedPermissionOnce() {
        // With the camera denied, each screen is given a denied result for request code 8 and
        // finishes, and the handlers receive three errors in call order.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        String[] camera = {Manifest.permission.CAMERA};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        G4BIDSCore.RealManVerify(NAME, ID, realManHandle());
        RealManTokenActivity byToken = open(RealManTokenActivity.class);
        byToken.onRequestPermissionsResult(8, camera, denied);
        G4BIDSCore.G4BUntify_realManVerify(NAME, ID, realManHandle());
        RealManActivity byTerminal = open(RealManActivity.class);
        byTerminal.onRequestPermissionsResult(8, camera, denied);
        G4BIDSCore.face(faceHandle(), "QRCode", cau.openWebLogin());
        FaceVeriyActivity face = open(FaceVeriyActivity.class);
        face.onRequestPermissionsResult(8, camera, denied);
        await(() -> got.size() == 3);
        assertEquals("[err:权限被拒绝, err:权限被拒绝, err]", got.toString());
        assertTrue(byToken.isFinishing() && byTerminal.isFinishing() && face.isFinishing());
    }

    @Test
    public void realManScreensReportACancelledLivenessAndARefusedCertToken() {
        // Cancelling liveness after the licence failure reports a cancellation on both real-man
        // screens.
        cau.realManSource = 1;
        G4BIDSCore.RealManVerify(NAME, ID, realManHandle());
        RealManTokenActivity byToken = open(RealManTokenActivity.class);
        await(() -> got.size() == 1);
        byToken.onActivityResult(RealManTokenActivity.PAGE_INTO_LIVENESS, Activity.RESULT_CANCELED, null);
        G4BIDSCore.G4BUntify_realManVerify(NAME, ID, realManHandle());
        RealManActivity byTerminal = open(RealManActivity.class);
        await(() -> got.size() == 3);
        byTerminal.onActivityResult(RealManActivity.PAGE_INTO_LIVENESS, Activity.RESULT_CANCELED, null);

        // Source 2 goes through the identity SDK, whose success is reported; after the person is
        // removed from the server, the token screen fails.
        cau.realManSource = 2;
        G4BIDSCore.G4BUntify_realManVerify(NAME, ID, realManHandle());
        open(RealManActivity.class);
        AuthUtils.sendResultBroadcast(identitySdkTakesOver(), "", 10000);
        await(() -> got.size() == 5);
        cau.people.remove(ID);
        G4BIDSCore.RealManVerify(NAME, ID, realManHandle());
        open(RealManTokenActivity.class);
        await(() -> got.size() == 6);
        // Channel "2" with a bad terminal key also fails, and the finally block resets the channel
        // to null so that later tests start from the default.
        G4BIDSConfig.setGetRealVerifyChanel("2");
        try {
            G4BIDSCore.G4BPKI_init(app, Harness.TERMINAL_ID, "not the key");
            G4BIDSCore.G4BUntify_realManVerify(NAME, ID, realManHandle());
            open(RealManActivity.class);
            await(() -> got.size() == 7);
        } finally {
            G4BIDSConfig.setGetRealVerifyChanel(null);
        }
        assertEquals("[err:授权失败, err:已取消, err:授权失败, err:已取消, ok:成功, err:认证失败, err:认证失败]", got.toString());
    }
}
