/*
 * Sets up a Robolectric run of the identity-auth screens. It starts a local server and points
 * WiiAuthApi at it, makes sounds short, grants permissions, and registers a receiver that collects
 * every result broadcast. Tests build a request with request() and start it through enter(), then
 * drive the screen that opens. livenessPasses completes the face step, and waitFor runs the main
 * looper until the screen's background work becomes visible. result() then requires exactly one
 * broadcast.
 */
package cn.zaltalor.sdk.wiiauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import cn.zaltalor.sdk.wiiauth.activities.EntryActivity;
import cn.zaltalor.sdk.wiiauth.entities.AuthRequestContent;
import cn.zaltalor.sdk.wiiauth.entities.AuthResultContent;
import cn.zaltalor.sdk.wiiauth.keyboard.BitmapEncoder;
import cn.zaltalor.sdk.wiiauth.net.WiiAuthApi;
import cn.zaltalor.sdk.wiiauth.senseid.SilentLivenessActivity;

import com.google.gson.Gson;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.StandInWiiAuth;
import standin.TestKeys;

/** Test rig: the stand-in identity server, granted permissions, sounds, and the result broadcasts. */
public class WiiRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInServer server;
    public final StandInWiiAuth auth;
    /**
     * The receiver fills this list on the main looper in arrival order.
     */
    public final List<AuthResultContent> results = new ArrayList<>();

    public WiiRig() throws Exception {
        TestKeys.apply();
        server = new StandInServer().start();
        auth = StandInWiiAuth.install(server);
        WiiAuthApi.setEnvProd(server.baseUrl());
        // Every media source reports a 20 ms duration and no preparation delay, so sounds that are
        // played finish quickly under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20, 0));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only broadcasts that carry this action and the app's package name as a category reach
        // the receiver.
        IntentFilter filter = new IntentFilter("cn.zaltalor.sdk.android.WIIAUTH");
        filter.addCategory(app.getPackageName());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getParcelableExtra("authResultContent"));
            }
        }, filter);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls in real time, running the main looper and sleeping 2 ms each round so that
        // callbacks posted from background work get delivered; the test fails once 30 s have
        // passed.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(2);
        }
    }

    /** The one result broadcast received so far. */
    public AuthResultContent result() throws InterruptedException {
        // Waits for the first broadcast, then fails if more than one has arrived by that point.
        waitFor(() -> !results.isEmpty());
        assertEquals(1, results.size());
        return results.get(0);
    }

    /**
     * Serialises an AuthRequestContent as JSON under authRequestContent, holding the given mode
     * and token plus a fixed name, ID number and validity dates. Tests may edit that JSON string
     * before entering.
     */
    public static Intent request(int mode, String token) {
        AuthRequestContent content = new AuthRequestContent();
        content.setMode(mode);
        content.setCertToken(token);
        content.setFullName("张三");
        content.setIdNum("11010519491231002X");
        content.setIdStartDate("20200101");
        content.setIdEndDate("20400101");
        return new Intent().putExtra("authRequestContent", new Gson().toJson(content));
    }

    /** Runs EntryActivity on the request and gives the screen it started (null if none). */
    public Intent enter(Intent request) throws InterruptedException {
        request.setClass(app, EntryActivity.class);
        EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, request).create().get();
        // isFinishing is polled because the entry screen may finish only after work that the main
        // looper delivers.
        waitFor(entry::isFinishing);
        return shadowOf(entry).getNextStartedActivity();
    }

    /**
     * Runs the liveness screen that the given screen started: the engine's licence check refuses (4), and
     * behind it the screen is handed the engine's answer for a detected face. Gives the liveness screen.
     */
    public SilentLivenessActivity livenessPasses(Activity screen) throws Exception {
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(SilentLivenessActivity.class.getName(), started.getComponent().getClassName());
        SilentLivenessActivity liveness = Robolectric.buildActivity(SilentLivenessActivity.class, started).create().get();
        assertEquals(4, shadowOf(liveness).getResultCode());
        // livenessListener is private, so reflection is used to hand it a detection result
        // directly. The result is OK, a 320x400 bitmap filled with one colour, and a face box from
        // (60,140) to (260,360), which is 200 by 220 pixels inside the bitmap.
        Field field = SilentLivenessActivity.class.getDeclaredField("livenessListener");
        field.setAccessible(true);
        Bitmap face = Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(220, 180, 150));
        ((OnLivenessListener) field.get(liveness)).onDetectOver(ResultCode.OK, null,
                Collections.singletonList(BitmapEncoder.encode(face)), new Rect(60, 140, 260, 360));
        // The calling screen receives the liveness screen's result code, read after the detection,
        // as if that screen had returned.
        shadowOf(screen).receiveResult(started, shadowOf(liveness).getResultCode(), null);
        return liveness;
    }
}
