/*
 * Common base for the app's activities: onCreate calls HttpUtil.init and adds the activity to
 * ActivityCollector, and onDestroy closes any loading dialog and removes it again. showLoading
 * creates one ProgressDialog on first use and reuses it afterwards. hideLoading closes it on the
 * calling thread, while dismissLoading posts the close to the main thread. Both share methods
 * lead, through a hop to the main thread, to a picker dialog whose chosen row selects a platform
 * and starts a ShareAction carrying the link, title, thumbnail and description.
 */
package com.jallelor.modou.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Every activity's base: readies the network, keeps the loading dialog and shares pages. */
public class BaseActivity extends AppCompatActivity {
    /**
     * SHARE_NAMES and SHARE_PLATFORMS are parallel arrays: the clicked row index picks the
     * platform, so row 2 shares to SHARE_PLATFORMS[2], and a name added without a platform in the
     * same slot makes its row throw ArrayIndexOutOfBoundsException.
     */
    private static final SHARE_MEDIA[] SHARE_PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
    private static final String[] SHARE_NAMES = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间"};

    /**
     * Same object as this; lets subclass code inside anonymous classes reach the Context without
     * naming the outer class.
     */
    protected Context mContext;
    /**
     * Null until the first showLoading, then kept and reused for every later show.
     */
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        HttpUtil.init(this);
        // Paired with removeActivity in onDestroy, so ActivityCollector holds the activity only
        // while it is alive.
        ActivityCollector.INSTANCE.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog that is still showing does not outlive its
        // window.
        hideLoading();
        ActivityCollector.INSTANCE.removeActivity(this);
        super.onDestroy();
    }

    /** Shows the loading dialog; cancelable says whether the back key may close it. */
    public void showLoading(boolean cancelable) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.setCancelable(cancelable);
        // The isShowing check makes repeated calls harmless; a finishing activity's window may
        // already be going away, and showing a dialog on it can fail.
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** hideLoading for any thread (okhttp's callbacks): the dialog is closed on the main thread. */
    public void dismissLoading() {
        // Posting lets worker-thread callbacks close the dialog; on the main thread runOnUiThread
        // runs it at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /** Saves bitmap as a PNG in the app's external cache folder and returns the file (null when it cannot be written). */
    public File saveBitmap(Bitmap bitmap) {
        // The name is the current time in milliseconds plus .png, so calls in different
        // milliseconds get different files.
        File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, such as a missing or unwritable folder, yields null, so callers
            // must check the result.
            return null;
        }
    }

    public void share(String title, String description, String imgUrl, String url, String touxiang, String tid) {
        // Shares from this activity through the static overload, which does the thread hop.
        share(this, title, description, imgUrl, url, touxiang);
    }

    /**
     * Lets the user pick WeChat, Moments, QQ or QZone and shares the page there, imgUrl (else touxiang) as its picture.
     * Any thread may call it (the pages' JS bridges run on the WebView's own thread): the picker opens on the main thread.
     */
    public static void share(final Activity activity, final String title, final String description, final String imgUrl,
                             final String url, final String touxiang) {
        // Dialogs must be built on the main thread; runOnUiThread runs the picker at once when
        // already there and otherwise queues it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSharePicker(activity, title, description, imgUrl, url, touxiang);
            }
        });
    }

    private static void showSharePicker(final Activity activity, final String title, final String description,
                                        final String imgUrl, final String url, final String touxiang) {
        new AlertDialog.Builder(activity).setItems(SHARE_NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                // A null or empty imgUrl falls back to touxiang: imgUrl "" with touxiang set uses
                // touxiang as the thumbnail, and any non-empty imgUrl wins.
                web.setThumb(new UMImage(activity, TextUtils.isEmpty(imgUrl) ? touxiang : imgUrl));
                web.setDescription(description);
                // The listener shows a toast for success, failure and cancellation; onStart needs
                // no feedback.
                new ShareAction(activity).setPlatform(SHARE_PLATFORMS[which]).withMedia(web).setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                }).share();
            }
        }).show();
    }
}
