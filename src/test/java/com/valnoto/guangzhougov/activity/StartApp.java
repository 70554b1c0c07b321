package com.valnoto.guangzhougov.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.g4b.g4bidssdk.G4BIDSConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app in its host, Robolectric, the way the system would: the stand-in server runs on
 * 127.0.0.1, the address settings point at it, MyApplication is created, MainActivity is launched
 * through the manifest's MAIN/LAUNCHER intent and the main looper runs until the menu has loaded.
 * Prints each visible text and writes a PNG of the window to start.png in the build dir (the system
 * property build.dir, which the pom passes; "target" without it).
 *
 * <pre>mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false</pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        HostRun run = new HostRun(); // stand-in server up, settings pointed at it
        try {
            RuntimeEnvironment.getApplication(); // the system creates MyApplication
            assertEquals(run.server.baseUrl(), G4BIDSConfig.getCauBaseApi()); // it set up the SDK
            MainActivity main = HostRun.launchLoaded();
            assertTrue("menu loaded", main.loaded);
            long iconsBy = System.currentTimeMillis() + 1500; // the tab icons arrive
            HostRun.idleUntil(() -> System.currentTimeMillis() > iconsBy);

            View window = main.getWindow().getDecorView();
            printVisibleTexts(window);
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            File png = new File(System.getProperty("build.dir", "target"), "start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            run.stop();
        }
    }

    private static void printVisibleTexts(View view) {
        // Robolectric's WebView has no size of its own: its page's frame tells where it is
        View frame = view instanceof WebView ? (View) view.getParent() : view;
        if (!view.isShown() || !frame.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or off the screen (the pager's other pages)
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("page: " + ((WebView) view).getUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisibleTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
