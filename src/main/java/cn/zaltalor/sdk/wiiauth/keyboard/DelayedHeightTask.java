package cn.zaltalor.sdk.wiiauth.keyboard;

class DelayedHeightTask implements Runnable {
    final KeyboardController outer;

    DelayedHeightTask(KeyboardController keyboardController) {
        outer = keyboardController;
    }

    @Override
    public void run() {
        // The height is measured only once. Later runs keep the first positive value, which the
        // show and hide slides use.
        if (outer.keyboardHeight <= 0) {
            AuthUtils.ViewSize viewSize = AuthUtils.measureView(outer.keyboardView);
            outer.keyboardHeight = viewSize.getHeight();//测量键盘视图的高度
        }
    }
}
