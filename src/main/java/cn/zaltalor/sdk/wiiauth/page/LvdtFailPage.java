/*
 * Inflates the page_lvdt_fail layout and exposes its single button to the host. The host sets the
 * button's click handler through setBtnListener, which works only after bindViews has looked the
 * button up.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * @desc: 活体检测失败界面
 */

public class LvdtFailPage extends BasePage{
    private Button btnDetectAgain;

    public LvdtFailPage(Context context) {
        super(context);
    }

    public LvdtFailPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LvdtFailPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.page_lvdt_fail;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        btnDetectAgain = (Button) findViewById(R.id.btn_detect_again);
    }

    public void setBtnListener(OnClickListener listener){
        // Each call replaces the earlier listener; passing null leaves the button with no click
        // handler.
        btnDetectAgain.setOnClickListener(listener);
    }
}
