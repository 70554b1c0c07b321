/*
 * Extends the compat seek bar to limit where a drag may start. On touch down, an x more than 20 px
 * right of index 150 makes dispatchTouchEvent return false, so the bar does not take that gesture.
 * Other touches go to the normal seek bar handling.
 */
package com.g4b.g4bidssdk.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class VerificationSeekBar extends AppCompatSeekBar {

    private int index = 150;
    private boolean dragEnabled = true;

    public VerificationSeekBar(Context context) {
        super(context);
    }

    public VerificationSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerificationSeekBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragEnabled = true;
            // For x = 200, 200 - 150 = 50 is greater than 20, so the touch is refused; for x = 160
            // the difference is 10 and the default handling runs.
            if ((x - index) > 20) {
                dragEnabled = true;
                return false;
            }
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && !dragEnabled) {
            return true;
        }
        return super.dispatchTouchEvent(event);

    }
}
