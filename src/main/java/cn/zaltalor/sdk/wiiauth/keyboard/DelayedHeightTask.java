/*
 * Delayed job that measures the keyboard view so the show and hide animations have a slide
 * distance.
 */
package cn.zaltalor.sdk.wiiauth.keyboard;

class DelayedHeightTask implements Runnable {
    final KeyboardController controller;

    DelayedHeightTask(KeyboardController keyboardController) {
        controller = keyboardController;
    }

    @Override
    public void run() {
        // A positive height from an earlier run is kept, so later runs measure nothing.
        if (controller.keyboardHeight <= 0) {
            AuthUtils.ViewSize viewSize = AuthUtils.measureView(controller.keyboardView);
            controller.keyboardHeight = viewSize.getHeight();//测量键盘视图的高度
        }
    }
}
