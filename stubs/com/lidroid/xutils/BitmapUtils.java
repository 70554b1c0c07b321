/*
 * Stand-in replacement for xUtils 2's BitmapUtils (com.lidroid.xutils), served by no registry: only
 * the members the app calls. Fetches an image on okhttp3, decodes it no larger than the configured
 * size, keeps it in a memory cache and hands it to the callback on the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike xUtils, which also keeps a disk cache under the Context's cache folder, this stub ignores
 * the Context and keeps no disk cache; it holds at most 64 bitmaps in memory, counted per entry
 * whatever their size, so every miss goes to the network.
 */
public class BitmapUtils {

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

    public BitmapUtils(Context context) {
    }

    public void clearCache() {
        cache.evictAll();
    }

    public <T extends View> void display(final T container, final String uri,
                                         final BitmapDisplayConfig config,
                                         final BitmapLoadCallBack<T> callBack) {
        Bitmap cached = uri == null ? null : cache.get(uri);
        if (cached != null) {
            callBack.onLoadCompleted(container, uri, cached, config);
            return;
        }
        callBack.onLoadStarted(container, uri, config);
        Request request;
        try {
            request = new Request.Builder().url(uri).build();
        } catch (RuntimeException e) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.isSuccessful() ? response.body().bytes() : new byte[0];
                response.close();
                final Bitmap bitmap = decode(bytes, config);
                main.post(() -> {
                    if (bitmap == null) {
                        callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                    } else {
                        cache.put(uri, bitmap);
                        callBack.onLoadCompleted(container, uri, bitmap, config);
                    }
                });
            }
        });
    }

    private static Bitmap decode(byte[] bytes, BitmapDisplayConfig config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (config.getBitmapMaxSize() != null) {
            int maxW = config.getBitmapMaxSize().getWidth();
            int maxH = config.getBitmapMaxSize().getHeight();
            while (options.outWidth / (sample * 2) >= maxW || options.outHeight / (sample * 2) >= maxH) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = config.getBitmapConfig();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
