/*
 * Turns key presses from the keyboard view into edits of one binding's field, and bindEditor
 * builds a new one each time a field is bound. Ordinary keys insert their code as a character at
 * the cursor, delete removes the character before it, and done hides the keyboard. The
 * cancel-coded switch key acts by type. Its toggle state lives in the controller, so all fields
 * share it.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.inputmethodservice.Keyboard;
import android.text.Editable;
import android.widget.EditText;

class KeyboardActionListener implements android.inputmethodservice.KeyboardView.OnKeyboardActionListener {
    final KeyboardController controller;
    final EditorBinding holder;
    final int type;

    KeyboardActionListener(KeyboardController keyboardController, EditorBinding holder, int type) {
        controller = keyboardController;
        this.holder = holder;
        this.type = type;
    }

    @Override
    public void onPress(int i) {

    }

    @Override
    public void onRelease(int i) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        final EditText editText = holder.getEditText();
        //当前的输入框
        Editable editable = editText.getText();
        //获取输入框当前可编辑的文本
        int start = editText.getSelectionStart();
        //获取输入框的光标起始位置
        char code;
        // The switch key uses the cancel code, and what it does depends on the type captured when
        // this listener was created.
        if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            //当触发切换键的时候

            switch (type) {
                case 11:
                    ToggleCallback callback = holder.getToggleCallback();
                    // Flips the shared flag and then reports the new state, so hidden text that
                    // becomes visible sets the flag to true and calls onToggleOn before the icon
                    // is redrawn.
                    if (controller.passwordVisible) {//切换为密文
                        controller.passwordVisible = false;
                        if (callback != null) {//if the callback is set
                            callback.onToggleOff();
                        }
                    } else {//切换为明文
                        controller.passwordVisible = true;
                        if (callback != null) {//if the callback is set
                            callback.onToggleOn();
                        }
                    }
                    controller.updateSwitchKey(type);
                    return;
                // Type 10 falls through to the insert at the end and types X at the cursor.
                case 10:
                    code = 'X';
                    break;
                case 12:
                    controller.hide();
                    return;
                // Any other type ignores the switch key.
                default:
                    return;
            }
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            //当触发删除事件的时候
            //判断光标当前的左侧是否有文本
            if (editable!=null && editable.length() > 0) {
                // Deletes only when there is text before the cursor: with "abc" and the cursor at
                // 2, delete(1, 2) leaves "ac", and at 0 nothing changes.
                if (start > 0) {
                    editable.delete(start - 1, start);//删除当前光标前的一个字符
                }
            }
            return;
        } else if (primaryCode == Keyboard.KEYCODE_DONE) {
            //当是完成键位的时候
            controller.hide();
            return;
        } else {
            //其他普通键位触发的事件
            code = (char) primaryCode;
        }
        // Inserts at the selection start; a selected range is kept, not replaced.
        editable.insert(start, Character.toString(code));//在光标位置插入前面获取到的字符
    }

    @Override
    public void onText(CharSequence charSequence) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }
}
