/*
 * Shows a full-screen advertisement with a skip countdown and reacts to taps on it. onCreate reads
 * the image, link, duration, type and title from the launching intent, loads the image with Glide
 * and schedules countdownRunnable. Each second that runnable counts down, updates the skip label,
 * and finishes with RESULT_OK once the count reaches 1. Tapping the skip label or title bar closes
 * at once, tapping the image follows the link by adType, and onDestroy clears both handlers so no
 * pending tick runs afterwards.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.DownloadService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HomeAdsActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "HomeAdsActivity";

    private TextView skipText;
    private ImageView adImage;
    private RelativeLayout titleBar;

    private String adImg;
    private String adUrl;
    private String adType;
    private String adTitle;

    /**
     * Seconds shown on the skip label, set from the ads_time extra and decremented by
     * countdownRunnable.
     */
    private int countdown;


    /**
     * Receives a decoded Bitmap in msg.obj on the main thread, shows it and starts the countdown.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;

            adImage.setImageBitmap(bitmap);

            timerHandler.postDelayed(countdownRunnable, 1000);
        }
    };

    Handler timerHandler = new Handler();
    /**
     * Reposts itself every second before checking the count. Example: ads_time "4" shows 3 after
     * one second and 2 after two, then reaches 1 after three seconds and finishes. The repost made
     * just before finish is dropped in onDestroy.
     */
    Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {

            countdown--;

            // If the title bar holding the skip label is hidden, the first tick shows it.
            if (titleBar.getVisibility() == View.GONE) {
                titleBar.setVisibility(View.VISIBLE);
            }

            skipText.setText("跳过: " + countdown);

            Log.e(LOG_TAG, "run: 跳过: " + countdown);

            timerHandler.postDelayed(this, 1000);

            if (countdown <= 1) {
                Log.e(LOG_TAG, "finish: time: " + countdown);

                setResult(RESULT_OK);
                finish();
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homeads);

        initViews();
        initListeners();

        Intent intent = getIntent();
        if (intent != null) {
            adImg = intent.getStringExtra("ads_img");
            adUrl = intent.getStringExtra("ads_url");
            // ads_time must be a decimal integer string; a missing or non-numeric value throws
            // NumberFormatException here.
            countdown = Integer.parseInt(intent.getStringExtra("ads_time"));
            adType = intent.getStringExtra("ads_type");
            adTitle = intent.getStringExtra("ads_title");

            Log.e(LOG_TAG, "ads img:" + adImg);

            // If the image fails to load, the launcher icon is shown instead. The countdown starts
            // whether or not loading has finished.
            Glide.with(mContext).load(HttpUtil.buildImageUrl(adImg)).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.mipmap.ic_launcher).into(adImage);

            // The first tick comes one second after launch.
            timerHandler.postDelayed(countdownRunnable, 1000);
        }
    }

    private void initViews() {
        skipText = (TextView) findViewById(R.id.ads_tv);
        adImage = (ImageView) findViewById(R.id.ads_iv);
        titleBar = (RelativeLayout) findViewById(R.id.tl_title);
    }

    private void initListeners() {
        skipText.setOnClickListener(this);
        adImage.setOnClickListener(this);
        titleBar.setOnClickListener(this);
    }


    @Override
    public File saveBitmap(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File mediaFile = new File(path);
        File outFile = new File(mediaFile, "ads_zz.png");
        if (!mediaFile.exists()) {
            mediaFile.mkdirs();
        }
        // As in BaseActivity, a file that cannot be written gives null.
        try {
            outFile.createNewFile();
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return outFile;
    }


    private void loadImageAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(PrefsHelper.getString(HomeAdsActivity.this, "ads_img_url")).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap != null) {
                        Message msg = new Message();
                        msg.obj = bitmap;
                        imageHandler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Scales the bitmap by one factor so it fits entirely on the screen. Example: on a 1080x1920
     * screen a 540x1280 bitmap gets width factor 2.0 and height factor 1.5, so 1.5 is used and the
     * result is 810x1920.
     */
    public Bitmap scaleToScreen(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        float scaleWidth = ((float) screenWidth) / bitmap.getWidth();
        float scaleHeight = ((float) screenHeight) / bitmap.getHeight();
        // Use the smaller factor so the whole bitmap fits on the screen
        float scale = scaleWidth >= scaleHeight ? scaleHeight : scaleWidth;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timerHandler != null) {
            // Passing null removes every pending tick and image message, so nothing updates views
            // or calls finish after destruction.
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }

        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
            imageHandler = null;

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The skip label and the title bar both close at once with RESULT_OK.
            case R.id.tl_title:
            case R.id.ads_tv:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ads_iv:
                handleAdClick();
                break;
        }
    }

    /**
     * adType "0" starts DownloadService with the ad URL, "1" opens the URL in BrowserActivity with
     * the title, and "2" hands it to an external viewer as text/html. Any other type only closes
     * the screen.
     */
    private void handleAdClick() {
        if ("0".equals(adType)) {
            Intent updateIntent = new Intent(this, DownloadService.class);
            updateIntent.putExtra("download_url", adUrl);
            updateIntent.putExtra("filename", "download_file");
            startService(updateIntent);

        } else if ("1".equals(adType)) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.putExtra("url", adUrl);
            intent.putExtra("title", adTitle);
            intent.putExtra("tab_index", "1");
            startActivity(intent);
        } else if ("2".equals(adType)) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(adUrl);
            intent.setDataAndType(contentUrl, "text/html");
            intent.addCategory("android.intent.category.BROWSABLE");
            // NEW_TASK lets the external viewer start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Reached for every adType, so a tap on the image always ends the ad with RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


}
