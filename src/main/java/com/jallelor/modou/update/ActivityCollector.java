/*
 * Keeps one shared list of open activities, reached through INSTANCE, and groups static helpers
 * beside it. ActivityCloser.close unlists an activity before finishing it; the other helpers check
 * input text, format unix-second times, read package info and convert dp to pixels. Image loading
 * runs in two steps: a bounds-only decode picks a power-of-two sample size, then fit scales the
 * decoded bitmap exactly into the box. Both clipImage overloads only compute a crop rectangle and
 * hand it to clip, which decodes just that region and writes it as a JPEG.
 */
package com.jallelor.modou.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The open activities (BaseActivity adds and removes each one), plus the app's small helpers. */
public class ActivityCollector {
    public static final ActivityCollector INSTANCE = new ActivityCollector();
    /**
     * Holds strong references until removeActivity runs; an activity added twice is listed twice.
     */
    private final List<Activity> activities = new ArrayList<>();

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static class ActivityCloser {
        public static final int REQUEST_CAMERA_PERMISSION = 1;
        public static final int REQUEST_STORAGE_PERMISSION = 2;
        public static final int PERMISSION_REQUEST_CODE = 3;

        public static void close(Activity activity) {
            // Unlisting first means the list never keeps an activity that close has finished.
            INSTANCE.removeActivity(activity);
            activity.finish();
        }

        public static void hideSoftInput(Activity activity) {
            View focus = activity.getCurrentFocus();
            // With nothing focused, the decor view still supplies this window's token.
            View view = focus != null ? focus : activity.getWindow().getDecorView();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        public static boolean isEmail(String text) {
            return text.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
        }

        /** 6 to 12 digits or letters. */
        public static boolean isValidPassword(String text) {
            return text.matches("[A-Za-z0-9]{6,12}");
        }

        /** A unix time in seconds as a date and time, e.g. "2017-03-15 14:25". */
        public static String formatTime(String seconds) {
            // Seconds times 1000 gives the milliseconds Date needs; text that isn't a number
            // throws NumberFormatException.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(seconds) * 1000));
        }

        /** How long before now (both unix seconds) then was: "刚刚", "5分钟前", "3小时前", "2天前", or the date. */
        public static String formatTimeAgo(String now, String then) {
            // For example, now "1000" and then "700" give a diff of 300, so 300 / 60 = 5 minutes;
            // a then after now gives a negative diff and the first answer.
            long diff = Long.parseLong(now) - Long.parseLong(then);
            if (diff < 60) {
                return "刚刚";
            } else if (diff < 3600) {
                return diff / 60 + "分钟前";
            } else if (diff < 86400) {
                return diff / 3600 + "小时前";
            } else if (diff < 30 * 86400) {
                return diff / 86400 + "天前";
            }
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(Long.parseLong(then) * 1000));
        }

        public static PackageInfo getPackageInfo(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        /** Decodes the image at path scaled down to fit inside width x height; null when it cannot be read. */
        public static Bitmap decodeSampled(String path, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // For example, 4000x3000 into 1000x1000: a sample size of 2 decodes 2000x1500, and fit
            // scales that by 0.5 to 1000x750.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            return bitmap == null ? null : fit(bitmap, width, height);
        }

        /**
         * Crops the image at path to the frame drawn over its preview (preview and frame in view pixels),
         * scales the crop to fit maxWidth x maxHeight and saves it as a JPEG in dir; returns the new
         * file's path, or null when the image cannot be read or written.
         */
        public static String clipImage(String path, String dir, int previewWidth, int previewHeight,
                                       int frameLeft, int frameTop, int frameWidth, int frameHeight, int maxWidth, int maxHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // Treats the preview as the whole image stretched on each axis; for example, a
            // 2000x1000 image in a 1000x500 preview maps a frame at (100, 50), size 200x100, to
            // the crop (200, 100, 600, 300).
            float sx = (float) options.outWidth / previewWidth, sy = (float) options.outHeight / previewHeight;
            Rect crop = new Rect((int) (frameLeft * sx), (int) (frameTop * sy),
                    (int) ((frameLeft + frameWidth) * sx), (int) ((frameTop + frameHeight) * sy));
            return clip(path, dir, crop, maxWidth, maxHeight);
        }

        /** The default crop: the largest centred maxWidth:maxHeight box of the image, saved as clipImage does. */
        public static String clipImage(String path, String dir, int maxWidth, int maxHeight) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int w = options.outWidth, h = options.outHeight;
            // A wider image keeps its full height and loses width, otherwise the reverse; for
            // example, 4000x3000 for 1000x1000 gives w = 3000, left = 500 and the crop (500, 0,
            // 3500, 3000).
            if ((float) w / h > (float) maxWidth / maxHeight) {
                w = h * maxWidth / maxHeight;
            } else {
                h = w * maxHeight / maxWidth;
            }
            int left = (options.outWidth - w) / 2, top = (options.outHeight - h) / 2;
            return clip(path, dir, new Rect(left, top, left + w, top + h), maxWidth, maxHeight);
        }

        private static String clip(String path, String dir, Rect crop, int maxWidth, int maxHeight) {
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
                // Clamps the crop to the image so rounding in the scaling cannot push it past an
                // edge.
                crop.intersect(0, 0, decoder.getWidth(), decoder.getHeight());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Sampled from the crop's size, not the whole image's, so only the region's pixels
                // are decoded, at the coarsest step that still covers the target.
                options.inSampleSize = sampleSize(crop.width(), crop.height(), maxWidth, maxHeight);
                Bitmap region = decoder.decodeRegion(crop, options);
                decoder.recycle();
                if (region == null) {
                    return null;
                }
                Bitmap clipped = fit(region, maxWidth, maxHeight);
                // A unique clip_*.jpg name means crops never overwrite each other; a missing dir
                // throws here and the method returns null.
                File out = File.createTempFile("clip_", ".jpg", new File(dir));
                FileOutputStream stream = new FileOutputStream(out);
                clipped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                stream.close();
                // fit has already freed region if it made a copy, so this frees whichever bitmap
                // remains.
                clipped.recycle();
                return out.getPath();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /** The largest power of two that keeps width x height at least as big as the target. */
        private static int sampleSize(int width, int height, int targetWidth, int targetHeight) {
            int sample = 1;
            // For example, 4000x3000 against 1000x1000: 2000x1500 passes, 1000x750 fails, so the
            // result is 2.
            while (width / (sample * 2) >= targetWidth && height / (sample * 2) >= targetHeight) {
                sample *= 2;
            }
            return sample;
        }

        private static Bitmap fit(Bitmap bitmap, int width, int height) {
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            // Never enlarges; a bitmap already inside the box comes back as the same, unrecycled
            // instance.
            if (scale >= 1) {
                return bitmap;
            }
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            // Callers must use only the returned bitmap, since the input is recycled here.
            bitmap.recycle();
            return scaled;
        }
    }

    public static class DensityUtil {
        public static int dp2px(Context context, float dp) {
            // The cast truncates: 3 dp at density 1.5 is 4.5, returned as 4.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context));
        }

        public static DisplayMetrics getDisplayMetrics(Context context) {
            return context.getResources().getDisplayMetrics();
        }
    }
}
