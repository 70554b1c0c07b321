/*
 * Drives ErcodeScanActivity under Robolectric by handing synthetic NV21 preview frames to the
 * shadow camera that CameraManager holds, then answering the dialog that a decoded code opens.
 * startScan creates the activity and reports its preview surface by calling surfaceCreated
 * directly. frameWithQr paints a QR code into a frame's luminance plane. awaitDialog polls the
 * main looper until the confirm dialog is up. The tests read CameraManager's private fields camera
 * and previewCallback, and previewCallback's field previewHandler, by reflection, so those names
 * must stay as they are. Results are checked as the activity's result code and its url and
 * SCAN_RESULT extras.
 */
package com.valnoto.guangzhougov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.helper.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErcodeScanActivityTest {

    /**
     * Prefix given to the activity's static baseUrl; the expected url extras are this prefix
     * followed by the scanned text.
     */
    private static final String PORTAL = "http://127.0.0.1:9/webapp/scanProcess.action?link=";

    @Before
    public void setUp() {
        // baseUrl is static and other test classes rewrite it through HostRun, so it is set again
        // before every test here.
        ErcodeScanActivity.baseUrl = PORTAL;
        // Robolectric's ShadowMediaPlayer fails on data sources it has no MediaInfo for; this
        // gives every source a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Starts the scan screen and reports its surface, as the system would. */
    static ErcodeScanActivity startScan() {
        // setupActivity takes the activity through create, start and resume.
        ErcodeScanActivity activity = Robolectric.setupActivity(ErcodeScanActivity.class);
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        // The surface is reported by hand so the rest of the test can read the manager's camera
        // and its preview callback.
        activity.surfaceCreated(preview.getHolder());
        return activity;
    }

    /** An NV21 preview frame of the camera's preview size whose luminance holds the QR code of text. */
    static byte[] frameWithQr(Camera camera, String text) throws Exception {
        // The frame must match the camera's preview size, or the luminance rows would not line up
        // with what the decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width, height = size.height;
        // Half the shorter edge, centred, keeps the whole code inside the frame; for 640x480 this
        // gives side 240, left 200 and top 120.
        int side = Math.min(width, height) / 2;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size Y plane followed by interleaved VU at quarter size, so 640x480 needs
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 0xEB is light luminance, so every byte outside the code, chroma included, reads as light
        // background.
        java.util.Arrays.fill(frame, (byte) 0xEB);
        int left = (width - side) / 2, top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the Y plane, the first width*height bytes, is drawn: a set module becomes
                // dark 0x10 at row top+y and column left+x.
                frame[(top + y) * width + left + x] = qr.get(x, y) ? (byte) 0x10 : (byte) 0xEB;
            }
        }
        return frame;
    }

    static Dialog awaitDialog() throws InterruptedException {
        // Waits up to 100 rounds of 20 ms, about two seconds, for a dialog that holds btn_sure;
        // the latest dialog may be a different one. The sleep gives decoding off the main thread
        // time to finish, and idle runs what it posted back.
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the time runs out this returns whatever dialog is latest, which may be null.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void qrCodeInPreviewFrameIsDecodedAndSureReturnsPortalUrl() throws Exception {
        ErcodeScanActivity activity = startScan();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Object frames = ReflectionHelpers.getField(CameraManager.get(), "previewCallback");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An all-zero frame has no code in it, so decoding must fail without opening a dialog.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // no code in it
        // previewHandler being set again means the activity asked for another frame after the
        // failed decode.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(frames, "previewHandler") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the next frame is asked for", ReflectionHelpers.getField(frames, "previewHandler"));
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "GZ-0041"));
        awaitDialog().findViewById(R.id.btn_cancle).performClick(); // cancel scans again
        // Forgets the cancelled dialog so the next awaitDialog waits for the new one.
        ShadowDialog.reset();
        // The camera is read again so the next frame reaches whatever camera the manager holds
        // after the cancel.
        camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "GZ-0042"));

        Dialog dialog = awaitDialog();
        assertNotNull(dialog);
        assertEquals("GZ-0042", ((TextView) dialog.findViewById(R.id.tv_url)).getText().toString());
        dialog.findViewById(R.id.btn_sure).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Text like this one, with no reserved characters, is appended to the prefix unchanged.
        assertEquals(PORTAL + "GZ-0042", shadowOf(activity).getResultIntent().getStringExtra("url"));
        assertEquals("GZ-0042", shadowOf(activity).getResultIntent().getStringExtra("SCAN_RESULT"));
    }

    @Test
    public void zxingScanIntentOfOwnPackageOpensScannerAndBackAfterDecodeStillAnswers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app, so the match comes from its own manifest.
        Intent scanIntent = new Intent("com.google.zxing.client.android.SCAN").setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(scanIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // The manifest must register ErcodeScanActivity for the ZXing SCAN action.
        assertEquals(ErcodeScanActivity.class.getName(), found.get(0).activityInfo.name);

        ErcodeScanActivity activity = startScan();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(frameWithQr(camera, "https://auth.example/qr?auth_id=77"));
        assertNotNull(awaitDialog());
        // Back is pressed while the decode dialog is still open, without tapping either button.
        activity.onBackPressed();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://auth.example/qr?auth_id=77", result.getStringExtra("SCAN_RESULT"));
        // The url extra carries the scanned text percent-encoded (':' as %3A, '/' as %2F, '?' as
        // %3F, '=' as %3D), while SCAN_RESULT keeps it raw.
        assertEquals(PORTAL + "https%3A%2F%2Fauth.example%2Fqr%3Fauth_id%3D77", result.getStringExtra("url"));
    }
}
