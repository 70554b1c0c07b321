package com.bluetooth.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valnoto.guangzhougov.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import android.widget.Button;
import android.widget.EditText;

import cn.com.quameto.ReaderRig;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

    private static void await(BooleanSupplier done, boolean idleMainLooper) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            if (idleMainLooper) ReaderRig.idle();
            Thread.sleep(5);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void demoSearchesConnectsAndShowsAVerifyResult() throws Exception {
        ReaderRig rig = new ReaderRig();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReaderRig.idle();
        EditText output = activity.findViewById(R.id.ble_output_text);
        Button action = activity.findViewById(R.id.ble_action_button);
        assertEquals("BLE IDCard Verify Demo", output.getText().toString());

        action.performClick();
        // the scan flag is set before startLeScan registers the callback, so advertise until the screen has found the reader
        await(() -> {
            rig.reader.advertise(-50);
            return activity.foundDevice != null;
        }, false);
        // the search thread connects; the reader answers on the main looper once connect has returned
        await(() -> rig.service.bleManager.gattClient.connectCallback != null, false);
        activity.lock.lock();
        activity.lock.unlock();
        ReaderRig.idle();

        assertTrue(output.getText().toString().contains("设备名称：UNISMES-TEST"));
        assertEquals("断开连接", action.getText().toString());

        int requests = rig.reader.requests.size();
        activity.findViewById(R.id.ble_verify_button).performClick();
        // the built-in sample nonce is not signed by the test key, so the verify result is 3
        await(() -> output.getText().toString().contains("返回结果:3"), true);
        // 3 is also the result's default: the failed signature check shows in the card never being asked
        assertEquals(requests, rig.reader.requests.size());

        activity.findViewById(R.id.ble_clear_button).performClick();
        ReaderRig.idle();
        assertEquals("", output.getText().toString());
    }
}
