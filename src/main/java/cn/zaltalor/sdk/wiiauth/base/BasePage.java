/*
 * Base of a flow page: the subclass layout is inflated into the frame and bindViews runs, both
 * inside the constructor, so fields a subclass assigns in its own constructor are still unset
 * during getInflateView and bindViews.
 */
package cn.zaltalor.sdk.wiiauth.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * One page of a BasePageActivity: inflates its layout into itself, then binds its views.
 */
public abstract class BasePage extends FrameLayout {

    public BasePage(Context context) {
        this(context, null);
    }

    public BasePage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getInflateView(), this, true);
        bindViews();
    }

    public abstract int getInflateView();

    public void bindViews() {
    }
}
