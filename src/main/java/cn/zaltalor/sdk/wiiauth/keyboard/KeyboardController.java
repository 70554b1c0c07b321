/*
 * Replaces the system keyboard with a fixed on-screen KeyboardView for registered input fields.
 * addEditors blocks system input on each field and attaches a touch listener. A press on a field
 * calls bindEditor, which hides the system keyboard, styles the switch key for the field's type,
 * routes key events to that field and slides the keyboard up. hide slides it back down, and both
 * slides move by the height that scheduleHeightUpdate measures, so while it is 0 neither slide
 * moves the view.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.WaApplication;
import cn.zaltalor.sdk.wiiauth.widget.RzmEditText;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 通过键盘控制器实现固定键盘的输入，替代系统键盘的输入。<br/>
 *     需要显式的绑定<b>输入框</b>和输入框的键盘类型。
 */
public class KeyboardController {

    private final Drawable eyeOpenIcon;
    private final Drawable eyeCloseIcon;
    private Keyboard keyboard;
    List<EditorBinding> editors = new ArrayList<>();
    KeyboardView keyboardView;
    /**
     * Slide distance in pixels, 0 until the delayed measurement runs.
     */
    int keyboardHeight;
    /**
     * Shared by all fields; bindEditor sets it and the key listener flips it.
     */
    boolean passwordVisible;
    private boolean keyboardShown;

    /**
     * 初始化键盘控制器，绑定键盘视图。
     * @param keyboardView XML 布局中定义的键盘视图
     */
    public KeyboardController(KeyboardView keyboardView) {
        this.keyboardView = keyboardView;
        Context context = keyboardView.getContext();
        eyeOpenIcon = ContextCompat.getDrawable(context, R.drawable.keyboard_eye_open);
        eyeCloseIcon = ContextCompat.getDrawable(context, R.drawable.keyboard_eye_close);
        // 注册KeyboardView相关信息
        this.keyboard = new Keyboard(context, R.xml.keyboard);
        this.keyboardView.setKeyboard(keyboard);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(false);//关闭按键预览
    }

    /**
     * Restyles only the first key whose first code is KEYCODE_CANCEL, and setKeyboard is called
     * again so the view redraws it; an unknown type leaves the key unchanged.
     */
    void updateSwitchKey(int type) {
        for (Keyboard.Key key : keyboard.getKeys()) {
            if (key.codes[0] != Keyboard.KEYCODE_CANCEL) {
                continue;
            }
            switch (type) {
                case 11:
                    key.icon = passwordVisible ? eyeOpenIcon : eyeCloseIcon;
                    key.label = null;
                    break;
                case 10:
                    key.icon = null;
                    key.label = "X";
                    break;
                case 12:
                    key.icon = null;
                    key.label = "完成";
                    break;
            }
            keyboardView.setKeyboard(keyboard);
            break;
        }
    }

    /**
     * 切换绑定不同类型的输入框，隐藏系统键盘并显示当前的虚拟键盘。
     * @param binding 输入框及输入框类型
     */
    public void bindEditor(EditorBinding binding) {
        hideSoftInput(binding.getEditText());
        int type = binding.getType();
        if (type == 11) {
            // RzmEditText fields always start hidden; for other fields, any input type except 129
            // counts as visible.
            if(binding.getEditText() instanceof RzmEditText){
                passwordVisible = false;
            }else {
                //当InputType是129的时候就是不可见，也就是密文展示
                passwordVisible = 129 != binding.getEditText().getInputType();
            }
        }
        updateSwitchKey(type);//更新切换键的样式
        // The new listener replaces the old one, so key events go only to the field bound most
        // recently.
        keyboardView.setOnKeyboardActionListener(new KeyboardActionListener(this, binding, type));
        if(!keyboardShown){//键盘还没显示的话
            // For example, with a measured height of 600, the view slides from translationY 600 to
            // 0 over 300 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(keyboardView, "translationY",
                    keyboardHeight, 0);
            animator.addListener(new ShowAnimatorListener(this));
            animator.setDuration(300).start();
        }
        // Set even when no animation ran, so binding again while the keyboard is shown does not
        // restart the slide.
        keyboardShown = true;
    }

    //隐藏系统键盘
    public static void hideSoftInput(EditText... editTexts) {
        InputMethodManager imm = (InputMethodManager) WaApplication.getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        for (EditText edit : editTexts) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    public static void disableSoftInput(EditText... editTexts) {//让系统键盘在获得焦点时不再弹出
        try {
            // Looks up setShowSoftInputOnFocus by reflection; if the lookup or any call throws,
            // the error is printed and the remaining fields are skipped.
            final Method method = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            for(EditText ed : editTexts){
                method.invoke(ed, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 延迟1s测量键盘高度（仅在高度尚未获取时）。
     * @see KeyboardController#bindEditor(EditorBinding)
     */
    public void scheduleHeightUpdate() {
        // The Handler uses the calling thread's looper, so call this from the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedHeightTask(this), 1000);
    }

    /**
     * 绑定键盘外的视图，触摸后若键盘显示则收起键盘，并清除输入框焦点。
     * @param view 键盘外的视图
     * @see View#setOnTouchListener(View.OnTouchListener)
     */
    public void bindHideOnTouch(View view) {
        view.setOnTouchListener(new HideOnTouchListener(this));
    }

    /**
     * 输入框集合，控制每个绑定的输入框触摸时的行为。
     * @param bindings 输入框集合
     * @see View.OnTouchListener
     */
    public void addEditors(EditorBinding... bindings) {
        // A null binding stops the loop, and a binding without a field ends the method, so later
        // bindings go unregistered in both cases.
        for (EditorBinding binding : bindings) {
            if (binding == null) {
                break;
            }
            if (binding.getEditText() == null) {
                return;
            }
            EditText editText = binding.getEditText();
            disableSoftInput(editText);
            editText.setOnTouchListener(new EditTouchListener(this, editText, binding));
            editors.add(binding);
        }
    }

    // 隐藏键盘
    public void hide() {
        // Animates only a shown keyboard; the flag is cleared either way, so a second call does
        // nothing.
        if (keyboardShown) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(keyboardView, "translationY",
                    0, keyboardHeight)
                    .setDuration(300);
            animator.addListener(new HideAnimatorListener(this));
            animator.start();
        }
        keyboardShown = false;
    }

    /**
     * Forces the hidden state and redraws the switch key as for type 11, whatever type is bound.
     */
    public void resetEyeIcon() {
        this.passwordVisible = false;
        updateSwitchKey(11);
    }

}
