/*
 * Touch handler for views outside the keyboard that hides it and clears focus from every
 * registered input field.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.view.MotionEvent;
import android.view.View;

class HideOnTouchListener implements View.OnTouchListener {
    final KeyboardController controller;

    HideOnTouchListener(KeyboardController keyboardController) {
        controller = keyboardController;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch action calls this, but hide only animates while the keyboard is shown.
        controller.hide();
        for (EditorBinding editor : controller.editors) {
            editor.getEditText().clearFocus();
        }
        return false;
    }
}
