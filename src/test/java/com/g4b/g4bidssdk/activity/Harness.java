package com.g4b.g4bidssdk.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.g4b.g4bidssdk.G4BIDSConfig;
import com.g4b.g4bidssdk.G4BIDSCore;
import com.g4b.g4bidssdk.cau.baseurl.ServerNetAPI;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import standin.StandInCau;
import standin.StandInG4b;
import standin.StandInServer;

/**
 * Starts the SDK as a host app does (J1: init, G4BPKI_init) and points its addresses at the one
 * stand-in server. The SDK fixes its CAU/OpenAM addresses at first use, so every test of the run
 * shares that server: if another test fixed them first, the server is started on that port.
 */
final class Harness {
    static final String TERMINAL_ID = "T-0001";
    static final String TERMINAL_KEY = "K-0001";
    static StandInCau cau;

    static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        G4BIDSCore.init(app);
        G4BIDSCore.G4BPKI_init(app, TERMINAL_ID, TERMINAL_KEY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, Manifest.permission.UPDATE_DEVICE_STATS);
        try {
            if (StandInG4b.server() == null) {
                StandInG4b.install(new StandInServer()).start();
            }
            point(StandInG4b.server().baseUrl());
            String fixed = ServerNetAPI.BASE_URL;
            if (!fixed.equals(StandInG4b.server().baseUrl())) {
                URI uri = URI.create(fixed);
                assertTrue("SDK addresses fixed elsewhere: " + fixed, "127.0.0.1".equals(uri.getHost()));
                StandInG4b.release();
                StandInG4b.install(new StandInServer(uri.getPort())).start();
                point(fixed);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        cau = StandInG4b.cau();
        cau.terminals.put(TERMINAL_ID, TERMINAL_KEY);
        return app;
    }

    private static void point(String base) {
        G4BIDSConfig.setCauBaseApi(base);
        G4BIDSConfig.setOpenamBaseApi(base + "/caunion/oauth2");
        G4BIDSConfig.setSignBaseApi(base + "/signbox/index.html");
    }

    /** Runs the main looper until the condition holds (network calls answer on worker threads). */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen that the SDK asked Android to start, created and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("not started: " + type.getSimpleName(), intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Harness() {
    }
}
