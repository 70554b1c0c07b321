package cn.com.quameto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import cn.com.quameto.BleDeviceService.BleDeviceService;
import cn.com.quameto.security.CardSecurity;
import standin.StandInBleReader;
import standin.TestKeys;

/** Test rig: the service as bindService would give it, and the stand-in reader. */
public class ReaderRig {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StandInBleReader reader;
    public final BleDeviceService service;

    public ReaderRig() {
        TestKeys.apply();
        reader = new StandInBleReader(app);
        service = Robolectric.buildService(BleDeviceService.class).create().get();
        Intent intent = new Intent(app, BleDeviceService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, BleDeviceService.class), service.onBind(intent));
    }

    /** Connects the service's manager to the reader (from the main thread). */
    public ReaderRig connected() {
        new CardSecurity().connectTo(service.bleManager, StandInBleReader.ADDRESS);
        idle();
        return this;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs c on a worker thread, as the screens do, while the main looper keeps running. */
    public static <T> T onWorker(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<>(c);
        Thread t = new Thread(task);
        t.start();
        while (t.isAlive()) {
            idle();
            Thread.sleep(1);
        }
        return task.get();
    }

    /** A CardSecurity whose storage folder is a temp folder holding the card's cached copy. */
    public CardSecurity securityWithCopy(byte[] copy) throws Exception {
        File dir = Files.createTempDirectory("ble").toFile();
        if (copy != null) {
            new File(dir, "CTID").mkdirs();
            Files.write(new File(dir, "CTID/" + reader.cachedCopyName()).toPath(), copy);
        }
        return new CardSecurity() {
            @Override
            public String getStorageDirectory() {
                return dir.getPath();
            }
        };
    }
}
