/*
 * Notified on every touch event that reaches a bound input field.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

/**
 * 输入框被触摸时触发的回调。
 */
public interface ClickCallback {

    void onClick();
}
