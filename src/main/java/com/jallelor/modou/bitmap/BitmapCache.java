/*
 * Process-wide LRU bitmap cache held as a lazily created singleton. initialize must be called
 * before getInstance, which otherwise throws IllegalStateException. Capacity is counted in bytes
 * through getByteCount. It is capped at one eighth of the maximum heap or SCREEN_FACTOR
 * full-screen bitmaps, whichever is smaller. Empty keys and recycled bitmaps are never stored.
 */
package com.jallelor.modou.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;

/**
 * 图片缓存
 */
public class BitmapCache {

    /**
     * volatile makes the double-checked locking in initialize publish a fully constructed
     * instance.
     */
    private static volatile BitmapCache instance;
    private LruCache<String, Bitmap> cache;
    /**
     * Allows at most this many full-screen bitmaps' worth of bytes.
     */
    private static final int SCREEN_FACTOR = 4;

    private BitmapCache(Context context) {
        int cacheSize = calculateCacheSize(context, SCREEN_FACTOR);
        this.cache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (BitmapCache.class) {
                if (instance == null) {
                    // The application context is used only to read display metrics, and no context
                    // is kept afterwards.
                    instance = new BitmapCache(context.getApplicationContext());
                }
            }
        }
    }

    public static BitmapCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    BitmapCache.class.getName() + "未初始化, 请先调用initialize(context).)");
        }
        return instance;
    }

    private int calculateCacheSize(Context context, int screenSizeFactor) {
        // 1/8 App可用内存
        int size = (int) (Runtime.getRuntime().maxMemory() / 8);
        if (screenSizeFactor > 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Assumes 4 bytes per pixel. For example, 1080x1920x4x4 gives 33,177,600 bytes, which
            // is below 32 MB (33,554,432 bytes) and so becomes the cap.
            int screenSize = dm.widthPixels * dm.heightPixels * 4 * screenSizeFactor;
            if (screenSize < size) {
                size = screenSize;
            }
        }

        return size;
    }

    public final Bitmap get(@NonNull String key) {
        return !TextUtils.isEmpty(key) ? cache.get(key) :
                null;
    }

    public final Bitmap put(@NonNull String key, @NonNull Bitmap bitmap) {
        // LruCache.put returns the value previously stored under the key. A rejected key or bitmap
        // returns null.
        return !TextUtils.isEmpty(key) && !bitmap.isRecycled() ? cache.put(key, bitmap) :
                null;
    }

    public final Bitmap remove(@NonNull String key) {
        return !TextUtils.isEmpty(key) ? cache.remove(key) :
                null;
    }

    /**
     * For example, "a.png" with 100 and 200 gives "a.png_100_200".
     */
    public static String makeKey(String url, int maxWidth, int maxHeight) {
        return url + "_" + maxWidth + "_" + maxHeight;
    }

    public final void clear() {
        cache.evictAll();
    }
}
