/*
 * Listener for the slide-down animation that hide starts; only the end of the animation is
 * handled, when the keyboard view leaves the layout.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.animation.Animator;
import android.view.View;

class HideAnimatorListener implements Animator.AnimatorListener {
    final KeyboardController controller;

    HideAnimatorListener(KeyboardController keyboardController) {
        controller = keyboardController;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Done at the end rather than the start, so the view stays drawn while it slides out.
        controller.keyboardView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
