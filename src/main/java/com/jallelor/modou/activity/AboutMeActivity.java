/*
 * A static screen whose only interaction is the back icon. onCreate inflates the layout before
 * binding, since bindListeners needs the view that initViews looked up. A back tap passes this
 * activity to ActivityCollector.ActivityCloser.close and then finishes it.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.ActivityCollector;

public class AboutMeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AboutMeActivity";
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
    }

    private void bindListeners() {
        // The activity is the listener, so every tap is routed through onClick's id switch.
        backButton.setOnClickListener(this);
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
                // close is called before finish, the same order the other screens use for their
                // close path.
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
