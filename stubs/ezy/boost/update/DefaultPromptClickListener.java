/*
 * Replacement for the ezy.boost.update in-app updater, which no registry serves: the prompt buttons: positive updates, neutral ignores.
 */
package ezy.boost.update;

import android.content.DialogInterface;

public class DefaultPromptClickListener implements DialogInterface.OnClickListener {
    private final IUpdateAgent agent;
    private final boolean isAutoDismiss;

    public DefaultPromptClickListener(IUpdateAgent agent, boolean isAutoDismiss) {
        this.agent = agent;
        this.isAutoDismiss = isAutoDismiss;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            agent.update();
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            agent.ignore();
        }
        if (isAutoDismiss) {
            dialog.dismiss();
        }
    }
}
