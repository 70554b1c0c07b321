/*
 * Dialog that inflates dialog_register_layout in onCreate and handles its own confirm button. A
 * listener must be set through setOnConfirmClickListener before that button is pressed.
 */
package com.g4b.g4bidssdk.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.g4b.g4bidssdk.R;

import java.io.IOException;

/**
 * A dialog with a single confirm button that forwards clicks to an OnConfirmClickListener.
 */
public class RegisterDialog extends Dialog implements View.OnClickListener {

    private Button btnConfirm;

    private OnConfirmClickListener onConfirmClickListener;

    public RegisterDialog(Context context) {
        super(context);
    }

    public RegisterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onClick(View v) {
        // Only clicks on btnConfirm are handled. An IOException from the listener is printed, and
        // the dialog does not dismiss itself either way.
        if (v.getId() == R.id.btnConfirm) {
            try {
                this.onConfirmClickListener.onConfirmClick();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_register_layout);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

    /**
     * onConfirmClick may throw IOException, which onClick catches.
     */
    public interface OnConfirmClickListener {
        public void onConfirmClick() throws IOException;
    }
}
