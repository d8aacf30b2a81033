/*
 * Shows a block of text handed over by the caller and closes when tapped. onCreate reads the
 * "content" extra before initViews, because initViews copies it straight into the text view. A tap
 * on the back icon only finishes. A tap anywhere on the content area first passes this activity to
 * ActivityCollector.ActivityCloser.close and then finishes.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.ActivityCollector;

public class AboutDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutDetailActivity";
    private String content;
    private ImageView backButton;
    private LinearLayout contentLayout;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // Without a "content" extra, content stays null and the text view gets null as its
            // text.
            content = intent.getStringExtra("content");
        }
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        contentLayout = (LinearLayout) findViewById(R.id.about_detail_ll);
        contentText = (TextView) findViewById(R.id.content_tv);
        // Relies on content having been read in onCreate before this method is called.
        contentText.setText(content);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) { // Handle the click for views
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;
            // Unlike the back icon, this path also calls ActivityCloser.close with this activity
            // before finishing.
            case R.id.about_detail_ll:
                ActivityCollector.ActivityCloser.close(this);
                finish();
                break;
            default:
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
