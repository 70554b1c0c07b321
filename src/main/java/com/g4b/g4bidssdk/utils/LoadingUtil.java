/*
 * Builds, shows and returns a ProgressDialog that neither the back key nor an outside touch can
 * close, so the caller must dismiss it.
 */
package com.g4b.g4bidssdk.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal waiting dialog with a message.
 */
public class LoadingUtil {
    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
