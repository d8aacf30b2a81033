/*
 * Shows a single image full screen. The "imgs" extra goes through HttpUtil.buildImageUrl and the
 * result is loaded into the ImageView with Glide, which cross-fades it in, stores it in the disk
 * cache and falls back to R.mipmap.icon if loading fails. The image layout is the only view given
 * a click listener, so tapping it closes the screen.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;

/**
 * 留白大图显示
 */

public class SpaceImageDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SpaceImageDetailActivit";
    private LinearLayout detailLayout;
    private ImageView backButton;
    private ImageView imageView;

    /**
     * Taken from the "imgs" extra. It stays null if the extra is missing and is passed to
     * buildImageUrl as is.
     */
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_space_img_detail);

        Intent intent = this.getIntent();
        if (intent != null) {
            imageUrl = intent.getStringExtra("imgs");
        }

        initViews();
        initListeners();

        // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so reopening
        // the same image can skip the download.
        Glide.with(mContext).load(HttpUtil.buildImageUrl(imageUrl))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.icon)
                .into(imageView);
    }


    private void initViews() {
        detailLayout = (LinearLayout) findViewById(R.id.img_detail_ll);
        imageView = (ImageView) findViewById(R.id.img_iv);
    }

    private void initListeners() {
        detailLayout.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.hideSoftInput(this);
                this.finish();
                break;
            // Closing from the image itself does not hide the keyboard, unlike the back_iv branch.
            case R.id.img_detail_ll:
                this.finish();
                break;
        }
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
