/*
 * Callback for code to run when an animation finishes.
 */
package cn.zaltalor.sdk.wiiauth.widget;

public interface AnimationFinishListener {
    void onAnimationFinish();
}
