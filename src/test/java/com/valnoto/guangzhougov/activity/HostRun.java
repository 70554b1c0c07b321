package com.valnoto.guangzhougov.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.valnoto.guangzhougov.R;
import com.valnoto.guangzhougov.helper.UpdateChecker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.HostStandIns;
import standin.StandInServer;

/** Test support: the stand-in server with the host's handlers, the settings pointed at it, the launch. */
final class HostRun {

    final StandInServer server;
    final HostStandIns host;

    HostRun() throws Exception {
        server = new StandInServer();
        host = HostStandIns.install(server);
        server.start();
        pointSettingsAt(server, host);
    }

    /** Points every address setting of the host app at the stand-in server. */
    static void pointSettingsAt(StandInServer server, HostStandIns host) {
        MainActivity.menuUrl = host.menuUrl();
        UpdateChecker.updateUrl = host.updateUrl();
        ErcodeScanActivity.baseUrl = server.baseUrl() + "/webapp/scanProcess.action?link=";
        SharkActivity.shakeUrl = server.baseUrl() + "/webapp/shakeProcess.action?coordinate=";
        MyApplication.cauBaseApi = server.baseUrl();
        MyApplication.openamBaseApi = server.baseUrl() + "/caunion/oauth2";
    }

    /** Launches the app's launcher activity, as the system does, through the manifest's MAIN/LAUNCHER intent. */
    static ActivityController<MainActivity> launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    /** Runs the main looper (with its clock) until done, for at most about five seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Launches MainActivity and runs until its menu has loaded and its tabs' pages exist. */
    static MainActivity launchLoaded() throws Exception {
        MainActivity main = launch().get();
        idleUntil(() -> main.loaded && main.fragments.get(0).getView() != null);
        return main;
    }

    static WebView webView(MainActivity main, int tab) {
        return main.fragments.get(tab).getView().findViewById(R.id.webview_content);
    }

    void stop() {
        server.stop();
    }
}
