/*
 * Pairs an input field with a type code that decides what the keyboard's switch key does for it:
 * 11 toggles password visibility, 10 types an X, and 12 hides the keyboard. The listeners that the
 * controller creates read the optional toggle and click callbacks.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.widget.EditText;

/**
 * 将输入框类型和输入框绑定起来，以便于控制输入框的内容输入。需要指定输入框类型，
 * 以便于调用特定的键盘进行键位文本输入。
 */
public class EditorBinding {
    private EditText editText;
    private int type;
    private ToggleCallback toggleCallback;
    /**
     * Null unless set; the touch listener checks for null before calling it.
     */
    private ClickCallback inputCallback;

    public EditorBinding(EditText editText, int type) {//添加EditText
        this.editText = editText;//设置文本框
        this.type = type;//设置文本框的类型
    }

    /**
     * 返回绑定的输入框
     * @return 输入框
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 注册密文/明文键的事件回调，通过该回调来更新切换状态。
     * @param callback 事件回调
     */
    public void setToggleCallback(ToggleCallback callback) {//注册密文/明文键的事件回调
        this.toggleCallback = callback;
    }

    /**
     * 绑定的输入框类型
     * @return 输入框类型
     */
    public int getType() {
        return type;
    }

    public ToggleCallback getToggleCallback() {//获取密文/明文键的事件回调
        return toggleCallback;
    }

    public ClickCallback getInputCallback() {
        return inputCallback;
    }

}
