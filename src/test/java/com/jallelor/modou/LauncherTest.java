/*
 * Drives the launcher through tab selections and tab-change broadcasts, and counts log lines to
 * check that each selection reloads only the fragment it shows. The test signs in and waits for
 * the messages tab's first two loads. It then switches between the messages tab (index 3) and the
 * home tab (index 0), changing server data before each switch so the reload shows on screen. Log
 * counts are never cleared, so every later assertion includes the refreshes counted before it.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jallelor.modou.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The launcher's tab change (IndexEvent): the tab shown reloads its data, once per selection. */
public class LauncherTest extends AppTest {

    @Test
    public void selectingATabRefreshesItOncePerSelection() {
        int me = newUser("me");
        int friend = newUser("friend");
        signIn(me);
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        TextView unread = fragmentView(main, 3).findViewById(R.id.sixin_number_tv);
        RecyclerView posts = fragmentView(main, 0).findViewById(R.id.content_list);
        // the messages tab loads on create and on resume: let both answers arrive first
        waitUntil("the first message counts", () -> logs("MsgFragment", "msg info data") == 2);
        assertEquals("0", unread.getText().toString());

        // A message from friend to me is what moves the unread count from "0" to "1" once tab 3
        // reloads.
        call("Message/sendMessage", "sendid", friend + "", "getid", me + "", "content", "你好");
        tabs.getTabAt(3).select();
        waitUntil("the new unread count", () -> "1".equals(unread.getText().toString()));
        assertEquals(1, logs("MsgFragment", "刷新数据"));

        newPost(friend, 1, "新帖");
        tabs.getTabAt(0).select();
        // The friend's new post appears only if selecting tab 0 made the home list reload.
        waitUntil("the home tab's new post", () -> posts.getAdapter().getItemCount() == 1);
        assertEquals(1, logs("HomeFragment", "刷新数据"));

        call("Message/sendMessage", "sendid", friend + "", "getid", me + "", "content", "在吗");
        tabs.getTabAt(3).select();
        waitUntil("the second unread count", () -> "2".equals(unread.getText().toString()));
        // Tab 3 has been selected twice, so it has 2 refreshes. The home tab was not selected
        // again and stays at 1.
        assertEquals(2, logs("MsgFragment", "刷新数据"));
        assertEquals(1, logs("HomeFragment", "刷新数据"));

        // a broadcast for the tab shown refreshes it as a selection does; one for another tab, once
        main.sendBroadcast(new Intent("com.example.mychangetab").putExtra("tabindex", "3"));
        // Lets the broadcast reach the launcher before the log is counted.
        idle();
        assertEquals(3, logs("MsgFragment", "刷新数据"));
        main.sendBroadcast(new Intent("com.example.mychangetab").putExtra("tabindex", "0"));
        idle();
        // Index "0" names a tab other than the one shown, so home goes from 1 to 2 refreshes and
        // messages stays at 3.
        assertEquals(2, logs("HomeFragment", "刷新数据"));
        assertEquals(3, logs("MsgFragment", "刷新数据"));
        settle();
    }

    private static View fragmentView(MainActivity main, int tab) {
        return main.getSupportFragmentManager().getFragments().get(tab).getView();
    }

    /** How many times the tag's log has held text: each refresh (onEvent) and each answer is logged. */
    private static int logs(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts log items, not occurrences: an item whose message holds the text twice still
            // adds 1.
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }
}
