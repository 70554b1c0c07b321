/*
 * Inflates the page_read_idcard_ble layout and exposes its single button so the host can attach a
 * click handler. setBtnListener works only after bindViews has looked the button up.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * @desc: 蓝牙读取身份证界面
 */

public class ReadIdCardBlePage extends BasePage{
    private Button btnReadIdcard;

    public ReadIdCardBlePage(Context context) {
        super(context);
    }

    public ReadIdCardBlePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadIdCardBlePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.page_read_idcard_ble;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        btnReadIdcard = (Button) findViewById(R.id.btn_read_idcard);
    }

    public void setBtnListener(OnClickListener listener){
        // Each call replaces the previous listener on the button; passing null removes click
        // handling.
        btnReadIdcard.setOnClickListener(listener);
    }

}
