/*
 * Shows a RegisterDialog over a plain activity, clicks its btnConfirm view, and checks that the
 * listener given to setOnConfirmClickListener runs exactly once.
 */
package com.g4b.g4bidssdk.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import com.g4b.g4bidssdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest {

    @Test
    public void confirmButtonFromPinnedLayoutReachesListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RegisterDialog dialog = new RegisterDialog(activity);
        // A one-element array lets the lambda count clicks, since a captured local variable must
        // be effectively final.
        int[] clicks = {0};
        dialog.setOnConfirmClickListener(() -> clicks[0]++);
        dialog.show();

        Button confirm = dialog.findViewById(R.id.btnConfirm);
        confirm.performClick();

        assertEquals(1, clicks[0]);
    }
}
