/*
 * Shows a one-button confirm dialog with a fixed network-timeout message, with the caller's
 * listener on the remaining right button.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.content.Context;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.widget.ConfirmDialog;

public class NetworkDialogs {
  public static void showTimeoutDialog(Context context, View.OnClickListener clickListener) {
    ConfirmDialog confirmDialog = new ConfirmDialog(context);
    confirmDialog.setMessage("网络超时，请检查您的网络是否畅通");
    confirmDialog.hideLeftButton();
    confirmDialog.setRightListener(clickListener);
    confirmDialog.show();
  }
}
