package cn.zaltalor.sdk.wiiauth.keyboard;

import android.view.MotionEvent;
import android.view.View;

class HideOnTouchListener implements View.OnTouchListener {
    final KeyboardController outer;

    HideOnTouchListener(KeyboardController keyboardController) {
        outer = keyboardController;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard and clears focus from every registered field.
        outer.hide();
        for (EditorBinding editor : outer.editors) {
            editor.getEditText().clearFocus();
        }
        // Returning false lets the touched view still handle the event.
        return false;
    }
}
