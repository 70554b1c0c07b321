package cn.zaltalor.sdk.wiiauth.widget.anim;

import cn.zaltalor.sdk.wiiauth.widget.AnimationFinishListener;

/**
 * An action run when an animation finishes.
 */
public interface ActionCallback extends AnimationFinishListener {
    void execute();

    @Override
    default void onAnimationFinish() {
        execute();
    }
}
