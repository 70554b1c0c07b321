/*
 * Listener for the slide-up that bindEditor starts; it makes the keyboard visible when the
 * animation begins and again when it ends.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

import android.animation.Animator;
import android.view.View;

class ShowAnimatorListener implements Animator.AnimatorListener {
    final KeyboardController controller;

    ShowAnimatorListener(KeyboardController keyboardController) {
        controller = keyboardController;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Needed at the start because hide leaves the view GONE, which would keep the slide from
        // being seen.
        controller.keyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        controller.keyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
