/*
 * Inflates the page_lvdt_succ layout and shows an image decoded from raw bytes in its one
 * ImageView; bindViews must run before setAvatar is called.
 */
package cn.zaltalor.sdk.wiiauth.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.zaltalor.sdk.wiiauth.R;
import cn.zaltalor.sdk.wiiauth.base.BasePage;

/**
 * @desc: 活体检测成功
 */

public class LvdtSuccPage extends BasePage {
    private ImageView picResult;

    public LvdtSuccPage(Context context) {
        super(context);
    }

    public LvdtSuccPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LvdtSuccPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getInflateView() {
        return R.layout.page_lvdt_succ;
    }

    @Override
    public void bindViews() {
        super.bindViews();
        picResult = (ImageView) findViewById(R.id.pic_result);
    }

    public void setAvatar(byte[] bytes){
        // decodeByteArray returns null for bytes it cannot decode, which leaves the view with no
        // image; a null array throws when bytes.length is read.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
        picResult.setImageBitmap(bitmap);
    }
}
