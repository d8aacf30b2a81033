package com.jallelor.modou.bitmap;

import android.graphics.Bitmap;
import android.support.annotation.z;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;

public class VolleyBitmapCache implements ImageLoader.ImageCache {

    @Override
    public Bitmap getBitmap(@z String url) {
        return !TextUtils.isEmpty(url) ? BitmapCache.getInstance().get(url) : null;
    }

    @Override
    public void putBitmap(@z String key, @z Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && !bitmap.isRecycled()) {
            BitmapCache.getInstance().put(key, bitmap);
        }
    }
}
