/*
 * Inflates the page_read_idcard_nfc layout and adds no views, fields or behaviour beyond what
 * BasePage already provides.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.util.AttributeSet;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * @desc: 利用NFC读取身份证界面
 */

public class ReadIdCardNfcPage extends BasePage {
    public ReadIdCardNfcPage(Context context) {
        super(context);
    }

    public ReadIdCardNfcPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadIdCardNfcPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.page_read_idcard_nfc;
    }
}
