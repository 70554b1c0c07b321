/*
 * Screen for entering an 8-character code, either twice with a match check or once in confirm
 * mode. A TextWatcher on the code field drives the flow. Once the first entry is complete in
 * normal mode, the grandparent view plays a flip animation, then the parent slides in and the
 * field is cleared for the second entry. The click handler compares the two entries and either
 * reports the code through nextListener or resets everything and shows a mismatch dialog.
 * setInputController must be called after bindViews and before any typing, because both handlers
 * use the controller.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.callback.ResultCallback;
import cn.zaltalor.sdk.wiiauth.base.BasePage;
import cn.zaltalor.sdk.wiiauth.keyboard.AuthUtils;
import cn.zaltalor.sdk.wiiauth.keyboard.EditorBinding;
import cn.zaltalor.sdk.wiiauth.keyboard.KeyboardController;
import cn.zaltalor.sdk.wiiauth.keyboard.ToggleCallback;
import cn.zaltalor.sdk.wiiauth.widget.ConfirmDialog;
import cn.zaltalor.sdk.wiiauth.widget.PaperAnimation;
import cn.zaltalor.sdk.wiiauth.widget.RzmEditText;
import cn.zaltalor.sdk.wiiauth.widget.anim.ActionCallback;

/**
 * @desc: 输入8位认证码界面
 */

public class InputRzmPage extends BasePage implements View.OnClickListener {
    TextView tvTips;
    private TextView tvExplain;
    RzmEditText edtRzm;
    Button btnNext;
    /**
     * Receives the accepted code. On the two-entry path onClick calls it with no null check, so it
     * must be set before the button can be pressed outside confirm mode.
     */
    private ResultCallback<String> nextListener;
    String finalCode;
    KeyboardController inputController;
    boolean confirmMode;
    /**
     * True while the first code is being typed; the watcher clears it after the first full entry
     * and resetInput sets it back to true.
     */
    boolean firstEntry = true;
    /**
     * Each holds a full 8-character entry once captured; resetInput sets both to empty strings,
     * not to null.
     */
    String firstInput, secondInput;

    public InputRzmPage(Context context) {
        this(context, null);
    }

    public InputRzmPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputRzmPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.page_input_rzm;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        tvTips = (TextView) findViewById(R.id.tv_title);
        tvExplain = (TextView) findViewById(R.id.tx_rzm_explain);
        edtRzm = (RzmEditText) findViewById(R.id.edt_rzm);
        btnNext = (Button) findViewById(R.id.btn_next);
        edtRzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Redraws the custom field on every change, before the length check, so its
                // display follows each keystroke.
                edtRzm.invalidate();

                //非8位时
                if (s.toString().length() != 8) {
                    if (!firstEntry || confirmMode) {
                        btnNext.setEnabled(false);
                    }
                    return;
                }

                //第一次输入完成
                if (firstEntry) {
                    firstInput = s.toString();
                    firstEntry = false;
                    //在确认模式下，直接收起键盘并启用按钮
                    if (confirmMode) {
                        edtRzm.maskText();
                        inputController.hide();
                        inputController.resetEyeIcon();
                        btnNext.setEnabled(true);
                        return;
                    }

                    //第一次输入完成，启动动画，准备第二次输入
                    startSlideAnimationWithCallback(new ActionCallback() {
                        @Override
                        public void execute() {
                            inputController.hide();
                            tvTips.setText("请再次输入认证码*");
                            btnNext.setVisibility(View.VISIBLE);
                            //清空编辑框内容，启动滑动动画，完后弹出键盘
                            startSlideAnimation(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    edtRzm.getText().clear();
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // After the slide, a simulated click on the field reopens the
                                    // keyboard for the second entry.
                                    AuthUtils.simulateClick(edtRzm);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                        }
                    });
                } else {
                    //第二次输入完成
                    secondInput = s.toString();
                    edtRzm.maskText();
                    inputController.resetEyeIcon();
                    btnNext.setEnabled(true);
                    inputController.hide();
                }

            }
        });
        btnNext.setOnClickListener(this);
    }

    /**
     * 绑定输入的键盘控制器，该视图只能在显示8位码输入框的时候，使用输入键盘
     * 该方法必须被调用
     */
    public void setInputController(KeyboardController controller) {
        this.inputController = controller;
        EditorBinding binding = new EditorBinding(edtRzm, 11);
        // The toggle callback switches the field between plain and masked display when the
        // controller's eye toggle changes state.
        binding.setToggleCallback(new ToggleCallback() {
            @Override
            public void onToggleOn() {
                edtRzm.showPlainText();
            }

            @Override
            public void onToggleOff() {
                edtRzm.maskText();
            }
        });
        inputController.addEditors(binding);
        // The binding is both registered and made the active editor, so the keyboard targets this
        // field at once.
        inputController.bindEditor(binding);
    }

    /**
     * 父视图从上方滑入的动画
     */
    private void startSlideAnimation(Animation.AnimationListener listener) {
        // Y moves from -1.0 to 0.0 of the parent's own height, so the parent slides in from one
        // full height above its place over 400 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(400);
        animation.setAnimationListener(listener);
        ((View) (getParent())).startAnimation(animation);

    }

    /**
     * 对上层视图执行翻页效果，结束后回调
     */
    private void startSlideAnimationWithCallback(ActionCallback callback) {
        // The flip runs on the grandparent, so this page must sit at least two view levels deep
        // for both getParent casts to succeed.
        View target = (View) ((View) (getParent())).getParent();
        PaperAnimation animation = new PaperAnimation();
        animation.setListener(callback);
        target.startAnimation(animation);
    }

    /**
     * 按钮的点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_next) {
            // The keyboard is hidden on every press, before any branch is taken.
            inputController.hide();
            //确认模式下直接提交输入框中当前的认证码
            if (confirmMode) {
                // In confirm mode the current field text is sent as it is; the only gate is the
                // watcher having enabled the button after a full entry.
                if (nextListener != null) {
                    nextListener.onResult(edtRzm.getText().toString());
                }
                return;
            }
            //两次输入的相同时，没有弹出提示框
            if (firstInput.equals(secondInput)) {
                btnNext.setEnabled(false);
                finalCode = secondInput;
                nextListener.onResult(secondInput);
                return;
            }
            //两次输入的验证码不一致时，会弹出消息框
            resetInput();
            showMismatchDialog();
        }
    }

    /**
     * 两次输入的认证码不一致时提示
     */
    private void showMismatchDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("两次输入的认证码不一致，请重新输入");
        dialog.show();

    }

    public void setBtnText(int text) {
        btnNext.setText(text);
    }

    public void setNextListener(ResultCallback<String> nextListener) {
        this.nextListener = nextListener;
    }

    public void setTips(String tips) {
        tvTips.setText(tips);
    }

    // 两次输入不一致时，重置输入
    private void resetInput() {
        startSlideAnimationWithCallback(new ActionCallback() {
            @Override
            public void execute() {
                // The field is cleared before firstEntry is reset, so the watcher sees a short
                // entry with firstEntry still false and disables the button.
                edtRzm.getText().clear();
                btnNext.setVisibility(View.GONE);
                firstEntry = true;
                firstInput = "";
                secondInput = "";
                finalCode = "";
                btnNext.setEnabled(false);
                inputController.resetEyeIcon();
                edtRzm.maskText();
                // After the state reset, the parent slides in and the simulated click reopens the
                // keyboard for a fresh first entry.
                startSlideAnimation(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        AuthUtils.simulateClick(edtRzm);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    /**
     * 进入确认模式：只需输入一次认证码
     */
    public void enterConfirmMode() {
        // The flag is read on the next full entry, when the watcher skips the second-entry step;
        // the button stays disabled until that entry completes.
        confirmMode = true;
        btnNext.setEnabled(false);
    }
}
