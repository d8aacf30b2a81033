/*
 * Keeps a background screen showing a loading indicator until a CloseEvent arrives through the
 * app's EventBus, which hides the indicator and finishes the activity. Registering in onCreate is
 * paired with unregistering the same event class in onDestroy.
 */
package com.jallelor.modou.activity;

import android.os.Bundle;
import android.view.View;

import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;

public class HomeBgActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = "HomeBgActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bg);

        EventBus.getDefault().register(this, EventMessages.CloseEvent.class);

        showLoading(true);
    }

    /**
     * Handler for the CloseEvent class this activity registers for; it closes this screen.
     */
    public void onEvent(EventMessages.CloseEvent event){
        hideLoading();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later CloseEvents from reaching this destroyed activity.
        EventBus.getDefault().unregister(this, EventMessages.CloseEvent.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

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
