/*
 * Loads image files into ImageViews through one shared instance. A cache hit, keyed by path and
 * target size, is shown at once. A miss shows the placeholder and decodes on a three-thread pool.
 * The result is then posted to the main looper, cached there, and applied only if the view's
 * latest request still has the same key. The requests map is used only on the main thread, which
 * is why the result is posted back before it is checked.
 */
package com.jallelor.modou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads local image files into ImageViews, decoded off the UI thread at about the asked size and
 * kept in a memory cache. The default image shows while loading and when the file cannot be
 * decoded. Call it on the UI thread.
 */
public class ImageLoader {

    private static ImageLoader instance;

    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count. With a 256 MB heap,
     * up to 32 MB of bitmaps are kept before the least recently used are evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /**
     * Up to three decodes run at once, and the daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The request each view waits for; a recycled view only takes the image of its last request. */
    private final Map<ImageView, String> requests = new WeakHashMap<>();

    /**
     * The context is not used; the instance is created on the first call and shared afterwards.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Shows the clipped copy when there is one, else the original. */
    public void displayImage(ImageView view, ImageEntity image, int width, int height, int defaultRes) {
        loadImage(view, TextUtils.isEmpty(image.getClippedPath()) ? image.getPath() : image.getClippedPath(), width, height, defaultRes);
    }

    public void loadImage(ImageView view, ImageEntity image, int width, int height, int defaultRes) {
        loadImage(view, image.getPath(), width, height, defaultRes);
    }

    public void loadImage(final ImageView view, final String path, final int width, final int height, final int defaultRes) {
        // The size is part of the key, so one file shown at 200x200 and at 100x100 is cached
        // twice, as path@200x200 and path@100x100.
        final String key = path + "@" + width + "x" + height;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            // Dropping the view's pending request keeps an older decode from replacing this cached
            // image when that decode finishes.
            requests.remove(view);
            view.setImageBitmap(bitmap);
            return;
        }
        requests.put(view, key);
        view.setImageResource(defaultRes);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap decoded = decode(path, width, height);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (decoded != null) {
                            // The bitmap is cached even when its view has moved on, so a later
                            // request for the same key hits; a failed decode caches nothing and is
                            // tried again next time.
                            cache.put(key, decoded);
                        }
                        // Only the view's last request may set its image; on a failed decode the
                        // placeholder set earlier stays.
                        if (key.equals(requests.get(view))) {
                            requests.remove(view);
                            if (decoded != null) {
                                view.setImageBitmap(decoded);
                            }
                        }
                    }
                });
            }
        });
    }

    private static Bitmap decode(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while both sides stay over twice the target, so the result is never
        // much smaller than asked. For 4000x3000 into 500x500 the loop stops at 4, giving
        // 1000x750.
        while (options.outWidth / sample > width * 2 && options.outHeight / sample > height * 2) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
