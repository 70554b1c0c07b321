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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HostStandIns;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private StandInServer server;
    private HostStandIns host;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer();
        host = HostStandIns.install(server);
        server.start();
        UpdateChecker.updateUrl = host.updateUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void newerVersionIsOfferedAndStartsDownloadServiceWithApkUrl() throws Exception {
        host.latestVersionCode = 2;
        host.latestVersionName = "1.1";
        Activity activity = Robolectric.setupActivity(Activity.class);
        new UpdateChecker(activity, false).checkUpdate();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/webapp/download/guangzhougov-1.1.apk", service.getStringExtra("apkUrl"));
    }

    @Test
    public void versionComparison() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        host.latestVersionCode = 1; // the installed version: nothing to offer
        new UpdateChecker(activity, true).checkUpdate();
        idleUntil(() -> ShadowToast.getLatestToast() != null);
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

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(shadowOf(request).getDestination().getPath(), install.getData().getPath());
    }
}
