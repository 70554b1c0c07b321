package com.g4b.g4bidssdk.activity;

import com.g4b.g4bidssdk.net.NetRig;

import static org.junit.Assert.assertTrue;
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

import android.widget.SeekBar;

import com.g4b.g4bidssdk.R;
import com.g4b.g4bidssdk.custom.CreateAuthCodeDialog;

import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import standin.StandInQRSite;
import standin.StandInWiiAuth;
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
    private static StandInServer qrSiteOn;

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
        cau.realManSource = 2;
        if (qrSiteOn != StandInG4b.server()) {
            qrSiteOn = StandInG4b.server();
            StandInQRSite.install(qrSiteOn, cau);
            StandInWiiAuth.install(qrSiteOn);
        }
        return app;
    }

    private static void point(String base) {
        G4BIDSConfig.setCauBaseApi(base);
        G4BIDSConfig.setOpenamBaseApi(base + "/caunion/oauth2");
        G4BIDSConfig.setSignBaseApi(base + "/signbox/index.html");
        G4BIDSConfig.setSignAppBaseApi(base);
        G4BIDSConfig.setOcrBaseApi(base);
        G4BIDSConfig.setFaceIdOcrApi(base + "/faceid/v1/ocridcard");
        G4BIDSConfig.setFaceIdVerifyApi(base + "/faceid/v2/verify");
        cn.zaltalor.sdk.wiiauth.net.WiiAuthApi.setEnvProd(base);
    }

    /** A user the stand-in knows (registered, and on the people register). */
    static StandInCau.User user(String mobile, String name, String idNum) {
        StandInCau.User u = new StandInCau.User();
        u.mobile = mobile;
        u.password = "Abc123";
        u.name = name;
        u.idNum = idNum;
        cau.users.put(mobile, u);
        cau.people.put(idNum, name);
        return u;
    }

    /** Signs the user in through the SDK's login screen (tokens and profile stored). */
    static void signIn(StandInCau.User u) {
        LoginActivity.handle = new com.g4b.g4bidssdk.handle.LoginHandle() {
            public void Error(com.g4b.g4bidssdk.model.Error error) {
            }

            public void Success(java.util.HashMap data) {
            }
        };
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editUser, u.mobile);
        type(login, R.id.editPassword, u.password);
        click(login, R.id.btnLogin);
        await(login::isFinishing);
    }

    /**
     * Drags the slider of the puzzle dialog now showing to the gap the stand-in cut (or 20 steps
     * past it) and lets go, as the user does.
     */
    @SuppressWarnings("unchecked")
    static CreateAuthCodeDialog slide(boolean toTheGap) {
        CreateAuthCodeDialog dialog = (CreateAuthCodeDialog) ShadowDialog.getLatestDialog();
        View box = dialog.findViewById(R.id.create_user_dialog_view);
        View loading = dialog.findViewById(R.id.btnLoading);
        await(() -> loading.getVisibility() == View.GONE && box.getWidth() > 0);
        try {
            // A puzzle that the stand-in sends before the dialog's first layout is scaled to the
            // width of then, 0, and shows as nothing: tap it for a fresh one, as a user would.
            if ((Float) field(dialog, "scale") == 0) {
                dialog.findViewById(R.id.imgPuzzle).performClick();
                await(() -> {
                    try {
                        return (Float) field(dialog, "scale") > 0;
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
            }
            String ticket = (String) field(dialog, "ticket");
            int gap = ((Map<String, Integer>) field(cau, "puzzles")).get(ticket);
            float scale = (Float) field(dialog, "scale");
            int step = box.getWidth() / 100;
            SeekBar bar = dialog.findViewById(R.id.sb_progress);
            bar.setProgress(Math.round(gap * scale / step) + (toTheGap ? 0 : 20));
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return dialog;
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** A PNG made for the run (a face frame or an ID card); text goes in a tEXt chunk. */
    static byte[] png(String text) {
        try {
            BufferedImage image = new BufferedImage(96, 60, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 96; x++) for (int y = 0; y < 60; y++) image.setRGB(x, y, (x * 2) << 16 | (y * 4) << 8 | 0x40);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            byte[] png = out.toByteArray();
            if (text == null) return png;
            byte[] data = ("Comment\0" + text).getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(chunk);
            d.writeInt(data.length);
            CRC32 crc = new CRC32();
            byte[] typeAndData = new byte[4 + data.length];
            System.arraycopy("tEXt".getBytes(StandardCharsets.US_ASCII), 0, typeAndData, 0, 4);
            System.arraycopy(data, 0, typeAndData, 4, data.length);
            crc.update(typeAndData);
            d.write(typeAndData);
            d.writeInt((int) crc.getValue());
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            all.write(png, 0, 33);
            all.write(chunk.toByteArray());
            all.write(png, 33, png.length - 33);
            return all.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the liveness screen (its stand-in) returns for a frame. */
    static Intent liveness(byte[] frame) {
        Intent in = new Intent().putExtra("frame", frame);
        return shadowOf(Robolectric.buildActivity(com.megvii.livenesslib.LivenessActivity.class, in).setup().get()).getResultIntent();
    }

    /** Runs the main looper until the condition holds (network calls answer on worker threads). */
    static void await(BooleanSupplier condition) {
        NetRig.await(condition);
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
