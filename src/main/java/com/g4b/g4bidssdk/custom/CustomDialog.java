/*
 * Builds a Dialog whose content is a vertical layout holding a message text and up to two buttons.
 * The Builder only stores the title, message, button labels and listeners. create() assembles a
 * new dialog and layout from those values on every call, so one Builder can produce several
 * independent dialogs. Each button forwards its click to its own listener along with the dialog
 * and the matching DialogInterface button constant.
 */
package com.g4b.g4bidssdk.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain dialog with a title, a message and up to two buttons, built through its Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The title is passed through as stored, so it is null if setTitle was never called.
            dialog.setTitle(title);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView messageView = new TextView(context);
            messageView.setText(message);
            layout.addView(messageView);
            // The order of these two calls sets the on-screen order: the positive button goes
            // above the negative one.
            addButton(dialog, layout, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            addButton(dialog, layout, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The built layout becomes the whole content view, replacing any layout the Dialog had
            // before.
            dialog.setContentView(layout);
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout layout, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A null label means this button was never set, so nothing is added. A label with a
            // null listener still shows a button, but clicking it does nothing.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The dialog stays open after the click unless the listener itself
                        // dismisses it.
                        listener.onClick(dialog, which);
                    }
                }
            });
            layout.addView(button);
        }
    }
}
