/*
 * Checks the app's update path against the server HostRun starts. The launch check should offer an
 * update when the server reports a higher version code. An UpdateChecker built directly should
 * only toast when the server reports the same code. DownloadService should handle an APK address
 * correctly. The download tests drive DownloadService by hand through Robolectric's service
 * controller and read the request it queued from the shadow DownloadManager. They then broadcast
 * ACTION_DOWNLOAD_COMPLETE with that id and expect an ACTION_VIEW install activity for the saved
 * file.
 */
package com.valnoto.guangzhougov.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.valnoto.guangzhougov.helper.UpdateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Replaced in setUp before each test and stopped in tearDown after it, so the version values a
     * test sets on run.host stay with that test.
     */
    private HostRun run;

    @Before
    public void setUp() throws Exception {
        run = new HostRun();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void startCheckOffersNewerVersionThenDownloadsAndInstallsIt() throws Exception {
        // Code 2 is above the installed version code 1, so the check at launch should offer
        // version 1.1 in a dialog whose positive button reads 更新.
        run.host.latestVersionCode = 2;
        run.host.latestVersionName = "1.1";
        MainActivity main = HostRun.launch().get();
        // The dialog appears only some time after launch, so idleUntil is polled until Robolectric
        // has recorded it.
        HostRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the service start is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records started services without running them; the apkUrl extra is the
        // server's base URL plus /webapp/download/ and an APK named by version name 1.1.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(run.server.baseUrl() + "/webapp/download/guangzhougov-1.1.apk", service.getStringExtra("apkUrl"));

        Application app = RuntimeEnvironment.getApplication();
        // startCommand(0, 1) passes flags 0 and start id 1; handling it queues the download, which
        // fills downloadNames.
        DownloadService download = Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1).get();
        // A single download was queued, so the first key is its DownloadManager id.
        long id = download.downloadNames.keySet().iterator().next();
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // Imitates the system's completion broadcast for that id; whichever receiver is registered
        // for it runs when the main looper is idled on the next line.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer must be pointed at the same path the download request saved the file to.
        assertEquals(shadowOf(request).getDestination().getPath(), install.getData().getPath());
    }

    @Test
    public void versionComparison() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Equal to the installed version code, so no dialog may appear and the checker answers
        // with a toast instead.
        run.host.latestVersionCode = 1; // the installed version: nothing to offer
        new UpdateChecker(activity, true).checkUpdate();
        HostRun.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadKeepsHostPortAndInstallsTheSavedFile() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("apkUrl", "http://127.0.0.1:8080/app/gz app.apk")).create().startCommand(0, 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = controller.get().downloadNames.keySet().iterator().next();
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("http://127.0.0.1:8080/app/gz%20app.apk", shadowOf(request).getUri().toString());
        // encodeUrl leaves the query's ?, = and & untouched and encodes only the space, so gz
        // app.apk becomes gz%20app.apk.
        assertEquals("http://127.0.0.1:8080/app/gz%20app.apk?v=2&ch=gz",
                controller.get().encodeUrl("http://127.0.0.1:8080/app/gz app.apk?v=2&ch=gz"));

        // The download is completed by hand; the install intent must then name ACTION_VIEW with
        // the APK MIME type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(shadowOf(request).getDestination().getPath(), install.getData().getPath());
    }
}
