/*
 * Adapts Volley's ImageLoader cache interface onto the BitmapCache singleton, so
 * BitmapCache.initialize must have run before Volley uses this. Empty keys and recycled bitmaps
 * are filtered here before reaching the shared cache.
 */
package com.jallelor.modou.bitmap;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

public class VolleyBitmapCache implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(@NonNull String url) {
        return !TextUtils.isEmpty(url) ? BitmapCache.getInstance().get(url) : null;
    }

    @Override
    public void putBitmap(@NonNull String key, @NonNull Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && !bitmap.isRecycled()) {
            BitmapCache.getInstance().put(key, bitmap);
        }
    }
}
