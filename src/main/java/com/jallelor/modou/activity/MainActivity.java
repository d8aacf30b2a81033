/*
 * Hosts five tab fragments in a ViewPager tied to a TabLayout, and posts every page selection on
 * EventBus as an IndexEvent. A broadcast receiver lets other code switch tabs by the extras
 * tabindex or position. It moves the pager, or posts the IndexEvent itself when the tab is already
 * current, so subscribers get one IndexEvent per request either way. Results of started activities
 * go on to the share SDK.
 */
package com.jallelor.modou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jallelor.modou.R;
import com.jallelor.modou.adapter.CommonViewPagerAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.frame.HomeFragment;
import com.jallelor.modou.frame.MsgFragment;
import com.jallelor.modou.frame.MyInfoFragment;
import com.jallelor.modou.frame.QuanFragment;
import com.jallelor.modou.frame.ReleaseQuanFragment;
import com.jallelor.modou.util.PrefsHelper;
import com.umeng.socialize.UMShareAPI;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher: five tabs, each fragment created once and kept; a tab-change broadcast switches tabs.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set in onCreate before the receiver is registered, so tabReceiver never sees it unset.
     */
    private ViewPager viewPager;

    /**
     * Registered only between onCreate and onDestroy and run on the main thread, so it may touch
     * the pager directly.
     */
    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tabindex = intent.getStringExtra("tabindex");
            String position = intent.getStringExtra("position");
            // Only with tabindex "1" is position also stored, under the pref key grid_positon;
            // e.g. tabindex "1", position "3" stores "3" and still shows tab 1.
            if ("1".equals(tabindex) && position != null) {
                PrefsHelper.putString(context, "grid_positon", position);
            }
            // tabindex wins over position: an intent with only position "2" selects tab 2, and one
            // with neither extra does nothing.
            String tab = tabindex != null ? tabindex : position;
            if (tab == null) {
                return;
            }
            // A value that is not a decimal number makes parseInt throw inside onReceive;
            // ViewPager.setCurrentItem clamps an index outside 0..4 to the nearest page.
            int index = Integer.parseInt(tab);
            if (viewPager.getCurrentItem() == index) {
                // no page change to post it: the tab already shown refreshes as a new selection would
                EventBus.getDefault().post(new EventMessages.IndexEvent(index));
            } else {
                // false jumps without the scroll animation; the pager's onPageSelected then posts
                // the IndexEvent.
                viewPager.setCurrentItem(index, false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.main_pager);
        List<Fragment> fragments = Arrays.<Fragment>asList(new HomeFragment(), new QuanFragment(),
                new ReleaseQuanFragment(), new MsgFragment(), new MyInfoFragment());
        // A limit of size - 1, here 4, keeps every other page attached, so no tab fragment is torn
        // down and rebuilt when the user moves between tabs.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        viewPager.setAdapter(new CommonViewPagerAdapter(getSupportFragmentManager(), fragments,
                Arrays.asList("首页", "圈子", "发布", "消息", "我的")));
        // Fires for swipes, tab taps and the receiver's setCurrentItem alike.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventBus.getDefault().post(new EventMessages.IndexEvent(position));
            }
        });
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(viewPager);
        // Both actions reach the same receiver, so senders may use either name.
        IntentFilter filter = new IntentFilter("com.example.mychangetab");
        filter.addAction("com.magiclon.mychangetab");
        // Paired with unregisterReceiver in onDestroy; without that pair the receiver would
        // outlive this activity.
        registerReceiver(tabReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so a share started from this activity can report
        // to the listener set in BaseActivity.showSharePicker.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
