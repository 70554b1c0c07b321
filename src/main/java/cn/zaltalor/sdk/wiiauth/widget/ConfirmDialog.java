/*
 * Shows a modal confirm dialog with a message and left and right buttons. The constructor inflates
 * the layout, binds the views and makes the dialog non-cancelable, so it closes only through a
 * button. Each button first dismisses the dialog, then runs the listener set for it, if any.
 * show() does nothing when the owning activity is already finishing.
 */
package cn.zaltalor.sdk.wiiauth.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/**
 * 同意对话框
 */

public class ConfirmDialog extends Dialog {

    private TextView titleView;
    private TextView messageView;
    private Button rightButton;
    private Button leftButton;

    /**
     * Handlers supplied by callers and run after dismiss(); a null handler means the button only
     * closes the dialog.
     */
    View.OnClickListener rightListener;
    View.OnClickListener leftListener;

    public ConfirmDialog(Context context) {
        super(context, R.style.widget_dialog);
        setContentView(R.layout.dialog_confirm);
        bindViews();
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        messageView = (TextView) findViewById(R.id.dialog_message);
        rightButton = (Button) findViewById(R.id.btn_right);
        leftButton = (Button) findViewById(R.id.btn_left);
        // Back presses and outside touches cannot close it, so the two buttons are the only way
        // out.
        setCancelable(false);

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses whether or not a listener is set.
                dismiss();
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (leftListener != null) {
                    leftListener.onClick(v);
                }
            }
        });
    }

    /**
     * Returns this so calls can be chained, e.g. new
     * ConfirmDialog(ctx).setMessage(m).setRightListener(l).show().
     */
    public ConfirmDialog setRightListener(View.OnClickListener rightListener) {
        this.rightListener = rightListener;
        return this;
    }

    public void hideLeftButton() {
        leftButton.setVisibility(View.GONE);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public ConfirmDialog setLeftListener(View.OnClickListener leftListener) {
        this.leftListener = leftListener;
        return this;
    }

    public void setLeftText(String leftText) {
        leftButton.setText(leftText);
    }


    public ConfirmDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    @Override
    public void show() {
        // Dialog wraps the given context in a themed wrapper for its style, so one unwrap reaches
        // the context passed to the constructor, normally the Activity.
        Context context = getContext();
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        super.show();

    }
}
