/*
 * Exercises the jobs that MainActivity's page WebViews hand off: the file chooser, the QR scan,
 * shake and locate, the update check, in-page navigation, the error view, and the single-page
 * WebViewItemActivity. setUp launches MainActivity against HostRun's server, waits until it has
 * loaded, and keeps the first tab's WebView and the WebViewClient the activity installed on it.
 * Most tests pass that client the home page URL plus a query such as ?function=scanCode. Where a
 * job starts another activity, the test builds that activity from the captured intent, drives it,
 * feeds its result code and intent back through receiveResult, and then checks what the tab's
 * WebView loaded last.
 */
package com.valnoto.guangzhougov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.helper.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

    private HostRun run;
    private MainActivity main;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        run = new HostRun();
        main = HostRun.launchLoaded();
        web = HostRun.webView(main, 0);
        // The activity's own client, read from the shadow, so its URL handling runs without a real
        // page.
        client = shadowOf(web).getWebViewClient();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The home tab's page URL with the given query, which may be empty, appended.
     */
    private String page(String query) {
        return run.host.pageUrl("home") + query;
    }

    /** What WebView (API 21+) hands to onShowFileChooser for {@code <input type=file accept=image/*>}. */
    static class ImageParams extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    }

    @Test
    public void pageFileChooserOffersCameraOrFileAndAnswersThePage() {
        // One slot for each round's callback result, written from inside the lambdas.
        Uri[][] chosen = new Uri[2][];
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // True tells WebView the app has taken over and will call the callback itself.
        assertTrue(chrome.onShowFileChooser(web, uris -> chosen[0] = uris, new ImageParams()));
        // Runs the posted work so the camera-or-file dialog is showing before an item is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the file pick; item 0, used below, is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is a chooser that wraps the GET_CONTENT intent in its EXTRA_INTENT.
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        Uri file = Uri.parse("content://media/external/images/media/7");
        // The data Uri of the result comes back to the page unchanged.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, chosen[0][0]);

        // The camera round sets external storage as mounted first, because the photo comes back as
        // a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(chrome.onShowFileChooser(web, uris -> chosen[1] = uris, new ImageParams()));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A capture without an output file returns a thumbnail in the data extra; the activity
        // stores it as filechoosertmp.png under a tmp directory and gives the page that file's
        // Uri.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(chosen[1][0].getPath().endsWith("/tmp/filechoosertmp.png"));
    }

    @Test
    public void cameraReturnAfterTheScreenLostItsUploadCallbackIsIgnored() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The callback is thrown away; only the activity's handling of the return matters here.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, new ImageParams()));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        main.uploadMessage = null; // as a screen recreated while the camera app was open has it
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // The result must be dropped without the activity finishing.
        assertFalse(main.isFinishing());
    }

    @Test
    public void scanCodeLinkScansQrFromCameraAndLoadsPortalUrlInTab() throws Exception {
        // This class does not run ErcodeScanActivityTest's setUp, so the media info is set here
        // too.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // True means the link is not loaded; instead the scan screen is started for a result.
        assertTrue(client.shouldOverrideUrlLoading(web, page("?function=scanCode")));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_WEB_URL, started.requestCode);

        // Built from the captured intent so that whatever MainActivity put in it reaches the scan
        // screen.
        ErcodeScanActivity scan = Robolectric.buildActivity(ErcodeScanActivity.class, started.intent).setup().get();
        // Reports the surface by hand, as startScan does.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        shadowOf(camera).invokePreviewCallback(ErcodeScanActivityTest.frameWithQr(camera, "office-12"));
        Dialog dialog = ErcodeScanActivityTest.awaitDialog();
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(scan.isFinishing());

        // The scan's result goes back under REQUEST_WEB_URL, and the tab loads HostRun's
        // scanProcess prefix followed by the code.
        shadowOf(main).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(run.server.baseUrl() + "/webapp/scanProcess.action?link=office-12",
                shadowOf(web).getLastLoadedUrl());
    }

    private static void shake(SensorManager sensors, float g) {
        // SensorEvent's constructor is not public; 3 is the size of its values array for x, y and
        // z.
        SensorEvent event = ReflectionHelpers.callConstructor(SensorEvent.class,
                ReflectionHelpers.ClassParameter.from(int.class, 3));
        // Only z is set, to g times standard gravity: 1.5 gives about 14.7 m/s² and 2.5 about 24.5
        // m/s², with x and y left at zero.
        event.values[2] = g * SensorManager.GRAVITY_EARTH;
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    @Test
    public void shakeLinkShakesLocatesAndLoadsShakeUrlWithCoordinatesInTab() {
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted so the location work started later can ask for fixes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the shake screen has a sensor to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));

        assertTrue(client.shouldOverrideUrlLoading(web, page("?function=shakeLocation")));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The shake job uses the other request code, which keeps its result apart from a scan's.
        assertEquals(MainActivity.REQUEST_WEB_URL_ALT, started.requestCode);
        SharkActivity shark = Robolectric.buildActivity(SharkActivity.class, started.intent).setup().get();
        shark.findViewById(R.id.ll_select_right).performClick();

        // Each shake is checked on its own, so the next started service tells exactly which event
        // started it.
        shake(sensors, 1.5f); // a tilt, not a shake
        assertNull(shadowOf(shark).getNextStartedService());
        shake(sensors, 2.5f);
        Intent service = shadowOf(shark).getNextStartedService();
        assertEquals(XYCoodService.class.getName(), service.getComponent().getClassName());
        // A second strong event right after the first must not start the service again.
        shake(sensors, 2.5f); // the same shake, within the debounce time
        assertNull(shadowOf(shark).getNextStartedService());

        // Runs the service's create and start with flags 0 and start id 1, so it asks the location
        // manager for fixes.
        Robolectric.buildService(XYCoodService.class, service).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.125);
        fix.setLongitude(113.25);
        // The fix carries the current time so it counts as recent.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Runs the work posted by the fix's delivery, which ends the shake screen.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shark.isFinishing());
        assertEquals(XYCoodService.class.getName(), shadowOf(shark).getNextStoppedService().getComponent().getClassName());
        shadowOf(main).receiveResult(started.intent, shadowOf(shark).getResultCode(), shadowOf(shark).getResultIntent());
        // The coordinate is longitude first, then latitude, joined by a comma and followed by
        // &param=item.
        assertEquals(run.server.baseUrl() + "/webapp/shakeProcess.action?coordinate=113.25,23.125&param=item",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void updateLinkChecksOnRequestAndTellsWhenNothingIsNewer() throws Exception {
        assertTrue(client.shouldOverrideUrlLoading(web, page("?function=update")));
        // The check runs asynchronously, so the looper is run until a toast appears.
        HostRun.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkLoadsInPlaceAndBackGoesBackInPageHistoryFirst() {
        String detail = run.server.baseUrl() + "/webapp/page/detail.html?id=3";
        // True here still means the link was loaded, into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, detail));
        assertEquals(detail, shadowOf(web).getLastLoadedUrl());
        // The shadow keeps no history of its own, so going back is made possible by hand.
        shadowOf(web).setCanGoBack(true);

        // With page history to go back to, back steps back in the page and shows no exit toast.
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        assertNull(ShadowToast.getLatestToast());

        // A link with action=goback asks the page to go back, like the back key.
        assertTrue(client.shouldOverrideUrlLoading(web, page("?action=goback")));
        assertEquals(2, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void errorViewShowsOnFailedLoadAndGoesOnTheNextGoodLoad() {
        View noContent = main.fragments.get(0).getView().findViewById(R.id.ll_no_content);
        // The older onReceivedError form with an error code is the one called here.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", page(""));
        assertEquals(View.VISIBLE, noContent.getVisibility());

        client.onPageStarted(web, page("?again"), null);
        client.onPageFinished(web, page("?again"));
        // The clock is moved 600 ms on before checking, so hiding the error view may lag the
        // finished load by up to that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, noContent.getVisibility());
    }

    @Test
    public void webViewItemActivityShowsOneWebPageForItsUrl() {
        String url = run.host.pageUrl("service");
        WebViewItemActivity item = Robolectric.buildActivity(WebViewItemActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewItemActivity.class).putExtra("url", url))
                .setup().get();
        // The page fragment is found by its tag showFrg.
        WebView page = item.getSupportFragmentManager().findFragmentByTag("showFrg").getView()
                .findViewById(R.id.webview_content);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        String detail = run.server.baseUrl() + "/webapp/page/detail.html?id=3";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, detail));
        shadowOf(page).setCanGoBack(true);
        item.onBackPressed(); // back in the page history first
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        // Going back in the page keeps the activity open.
        assertFalse(item.isFinishing());
    }
}
