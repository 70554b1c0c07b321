/*
 * Notified when the switch key shows or hides a type-11 field's text.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

/**
 * 切换<b>明文/密文</b>键盘按键触发的回调。
 * @see KeyboardController
 */
public interface ToggleCallback {

    void onToggleOn();

    void onToggleOff();
}
