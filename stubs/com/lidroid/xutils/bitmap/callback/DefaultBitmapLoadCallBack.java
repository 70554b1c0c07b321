/* Stand-in replacement for xUtils 2's DefaultBitmapLoadCallBack (see BitmapUtils): shows the result in an ImageView. */
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends ImageView> extends BitmapLoadCallBack<T> {

    @Override
    public void onLoadStarted(T container, String uri, BitmapDisplayConfig config) {
        container.setImageDrawable(config.getLoadingDrawable());
    }

    @Override
    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config) {
        // Shows the bitmap at once, unlike xUtils 2, which also plays the config's display
        // animation.
        container.setImageBitmap(bitmap);
    }

    @Override
    public void onLoadFailed(T container, String uri, Drawable drawable) {
        container.setImageDrawable(drawable);
    }
}
