/*
 * Touch handler attached to each registered input field. A press binds that field to the shared
 * keyboard, and then the binding's optional click callback runs.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class EditTouchListener implements View.OnTouchListener {
    final KeyboardController controller;
    final EditText editText;
    final EditorBinding holder;

    EditTouchListener(KeyboardController keyboardController, EditText editText, EditorBinding holder) {
        controller = keyboardController;
        this.editText = editText;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {//触摸时触发
        // Only events for the field this listener was built for are handled.
        if (v.getId() == editText.getId()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                controller.bindEditor(holder);
            }
            ClickCallback callback = holder.getInputCallback();
            if (callback != null) {
                // Runs for every action of the gesture, including move and up, not just the press.
                callback.onClick();
            }
        }
        // Returning false lets the field still take focus and place its cursor.
        return false;
    }
}
