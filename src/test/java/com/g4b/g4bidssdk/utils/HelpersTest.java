/*
 * Robolectric tests for AppInstalled's package check and its two prompts, UploadHelper and
 * G4BOCRApi against the servers NetRig starts, RegisterGenerator's text and signing, Hex,
 * G4bPermissionUtil through PermissionUtils' activity, and CVUtil's point sort, light balance and
 * card crop on OpenCV Mats. Background callbacks are awaited with NetRig.await, a CountDownLatch
 * or NetRig.Calls, and the main looper is idled so that posted UI work runs.
 */
package com.g4b.g4bidssdk.utils;

import static com.g4b.g4bidssdk.net.NetRig.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.blankj.utilcode.util.PermissionUtils;
import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.gainHandler;
import com.g4b.g4bidssdk.net.NetRig;
import com.g4b.g4bidssdk.net.NetRig.Calls;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import standin.StandInCau;
import standin.StandInG4b;

/** AppInstalled, UploadHelper, G4BOCRApi, RegisterGenerator, Hex, G4bPermissionUtil and CVUtil. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpersTest {
    /**
     * The file body that the OCR and face routes read as a card with a name and ID; any other
     * text, such as "blank", yields no card.
     */
    private static final String CARD = "姓名 李四\n公民身份号码 11010519491231002X";
    private StandInCau cau;

    @Before
    public void setUp() {
        cau = NetRig.start();
    }

    @AfterClass
    public static void tearDown() {
        StandInG4b.release();
    }

    private static File file(String text) throws Exception {
        // Named .png but holds plain text, which is all the routes read.
        File file = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Sleeps to let background work finish, then runs the tasks it queued on the main looper.
     */
    private static void idle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appInstalledPromptsAndDownloadsTheCompanionApp() throws Exception {
        // Reported missing until the shadow package manager installs it.
        assertFalse(AppInstalled.isAppInstalled(app, "com.g4b.shiminrenzheng"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.g4b.shiminrenzheng";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(AppInstalled.isAppInstalled(app, "com.g4b.shiminrenzheng"));

        // With no latest version set on cau, no dialog appears within a second.
        AppInstalled.showAppInstalledHint(app);
        idle(1000);
        assertNull("no release, no prompt", ShadowAlertDialog.getLatestAlertDialog());

        // Publishing a release and its APK bytes makes the prompt appear. Its positive button
        // downloads the APK and starts a VIEW intent whose data path holds those bytes.
        cau.latestVersion = "5.0.0";
        cau.apk = "apk bytes".getBytes(StandardCharsets.UTF_8);
        AppInstalled.showAppInstalledHint(app);
        NetRig.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NetRig.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertArrayEquals(cau.apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // A set-up Activity is needed to show the dialog; its positive button opens the system
        // Settings screen from that activity.
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppInstalled.ifBindSuccess(screen);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void uploadHelperAsksTheFaceIdCloud() throws Exception {
        UploadHelper helper = new UploadHelper();
        // The returned body is also kept in jsonString.
        assertTrue(helper.upload("card.png", file(CARD)).contains("11010519491231002X"));
        assertTrue(helper.jsonString.contains("11010519491231002X"));
        assertTrue(helper.upload("card.png", file("blank")).contains("NO_CARD_FOUND"));
        assertTrue(helper.post("", NetRig.NAME, NetRig.ID, "delta", file("face")).contains("confidence"));
        assertTrue(helper.post("", "王五", NetRig.ID, "delta", file("face")).contains("INVALID_IDCARD_OR_IMAGE"));
        // Port 1 refuses the connection, so post returns null instead of reusing the previous
        // answer.
        G4BIDSConfig.setFaceIdVerifyApi("http://127.0.0.1:1/faceid/v2/verify");
        assertNull("no answer, not the last one", helper.post("", NetRig.NAME, NetRig.ID, "delta", file("face")));
    }

    @Test
    public void ocrApiReadsTheCard() throws Exception {
        final String[] answers = new String[2];
        final CountDownLatch done = new CountDownLatch(2);
        // i is final so each callback fills its own slot, and the latch counts both answers.
        for (final int i : new int[]{0, 1}) {
            G4BOCRApi.uploadMultiFile((i == 0 ? CARD : "blank").getBytes(StandardCharsets.UTF_8), new Callback() {
                @Override
                public void onFailure(Call call, java.io.IOException e) {
                    answers[i] = "failure";
                    done.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws java.io.IOException {
                    answers[i] = response.code() + " " + response.body().string();
                    done.countDown();
                }
            });
        }
        // Fails the test if the answers take longer than 20 seconds.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("200 {\"name\":\"李四\",\"id_card_number\":\"11010519491231002X\"}", answers[0]);
        assertEquals("400 {\"error_message\":\"NO_CARD_FOUND\"}", answers[1]);
    }

    @Test
    public void registerGeneratorSignsWithBouncyCastle() throws Exception {
        // The parts are joined as nation, name, gender, place and ID; in the next case the empty
        // gender and the null place are left out.
        assertEquals("汉张三男广州11010519491231002X", RegisterGenerator.signText("张三", "男", "汉", "广州", "11010519491231002X"));
        assertEquals("汉张三11010519491231002X", RegisterGenerator.signText("张三", "", "汉", null, "11010519491231002X"));
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        byte[] text = "汉张三".getBytes(StandardCharsets.UTF_8);
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(pair.getPublic());
        verify.update(text);
        // sign uses SHA1withRSA, checked here with a fresh 1024-bit key pair.
        assertTrue(verify.verify(RegisterGenerator.sign(text, pair.getPrivate())));
        // passwordValue throws InvalidKeySpecException for these inputs.
        assertThrows(InvalidKeySpecException.class, () -> RegisterGenerator.passwordValue("张三", "男", "汉", "广州", "11010519491231002X"));
    }

    @Test
    public void hexEncodesAndDecodes() {
        // Each byte becomes two lowercase digits, so 0xff is "ff".
        assertEquals("0a1bff", Hex.toHexString(new byte[]{0x0a, 0x1b, (byte) 0xff}));
        // Whitespace is skipped and either case is read; an odd trailing digit is dropped, as
        // "0a1" shows.
        assertArrayEquals(new byte[]{0x0a, 0x1b, (byte) 0xff}, Hex.decode(" 0A 1b\nff"));
        assertArrayEquals(new byte[]{0x0a}, Hex.decode("0a1"));
    }

    /**
     * Depth-first search for the first Button whose text matches exactly; returns null when none
     * matches.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void permissionUtilAsksForWhatIsMissing() {
        // Grants every permission but CAMERA, so CAMERA is the only one the util asks for.
        List<String> missing = new ArrayList<>(PermissionUtils.getPermissions());
        missing.remove(Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(missing.toArray(new String[0]));
        Calls denied = new Calls(), granted = new Calls();
        new G4bPermissionUtil().test(app, denied.handle(gainHandler.class));
        Intent ask = shadowOf(app).getNextStartedActivity();
        PermissionUtils.PermissionActivity screen = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Denying CAMERA opens a dialog, and its cancel button reports gainFaild.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), "取消").performClick();
        assertEquals("gainFaild", denied.await()[0]);

        new G4bPermissionUtil().test(app, granted.handle(gainHandler.class));
        screen = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Granting CAMERA on a second run reports gainSuccess.
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("gainSuccess", granted.await()[0]);
    }

    @Test
    public void cvUtilSortsPointsBalancesLightAndCutsTheCard() {
        List<Point> points = new ArrayList<>(Arrays.asList(new Point(3, 1), new Point(1, 2), new Point(1, 1)));
        // Sorted by x; the two points with x = 1 end up ordered by y.
        CVUtil.sortByX(points);
        assertEquals(Arrays.asList(new Point(1, 1), new Point(1, 2), new Point(3, 1)), points);
        // A flat BGR colour of 100, 50, 150 is balanced to about 100 in every channel, within 1.
        Mat src = new Mat(4, 4, CvType.CV_8UC3, new Scalar(100, 50, 150));
        Scalar mean = Core.mean(CVUtil.avgLight(src));
        assertEquals(100, mean.val[0], 1);
        assertEquals(100, mean.val[1], 1);
        assertEquals(100, mean.val[2], 1);

        // A white 200 × 140 card from (100, 80) to (300, 220) on black, the same size as the
        // template. The 40 × 40 rectangle lies inside the card.
        Mat photo = new Mat(300, 400, CvType.CV_8UC3, new Scalar(0, 0, 0));
        Imgproc.rectangle(photo, new Point(100, 80), new Point(300, 220), new Scalar(255, 255, 255), -1);
        Mat template = new Mat(140, 200, CvType.CV_8UC3, new Scalar(60, 60, 60));
        Mat card = CVUtil.cutIdcard(photo, new Rect(150, 110, 40, 40), template);
        // Row 70, column 100 is the centre of a 140 × 200 crop and must be white, so the crop
        // landed on the card.
        assertArrayEquals(new double[]{255, 255, 255}, card.get(70, 100), 0);
    }
}
