/*
 * Checks the launcher's messages tab and the four list screens its rows open: private messages,
 * replies to my posts, new followers and follow invitations. Each test seeds the server through
 * newUser, newPost and call, signs in, and opens tab 3 with messagesTab. It reads the tab's four
 * unread counts as one string through counts. A row is opened with open, which checks and starts
 * the activity the click asked for, so later assertions run on that list's RecyclerView. The
 * launcher built here is kept in main so that closeMain can tear it down after each test.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallelor.modou.activity.AtMeListActivity;
import com.jallelor.modou.activity.GZMeListActivity;
import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.MsgQGZListActivity;
import com.jallelor.modou.activity.SiXinListActivity;
import com.jallelor.modou.activity.WriteSiXinActivity;
import com.jallelor.modou.frame.MsgFragment;
import com.jallelor.modou.util.PrefsHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The messages tab (MsgFragment, tab 3 of the launcher): its unread counts and its four lists. */
public class MessagesTest extends AppTest {
    /**
     * Null until messagesTab runs; tests that start list screens on their own leave it null.
     */
    private ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) {
            // Walks the rest of the lifecycle in order, so the launcher does not outlive the test
            // that built it.
            main.pause().stop().destroy();
        }
    }

    /** The launcher on the messages tab, as the user taps it. */
    private View messagesTab() {
        // Built through a controller rather than start, so that closeMain can pause, stop and
        // destroy it later.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets the launcher's first loads run before the tab is selected.
        idle();
        ((TabLayout) main.get().findViewById(R.id.main_tabs)).getTabAt(3).select();
        // The messages fragment is found by its type, not by its position in the fragment list.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no messages tab");
    }

    private static String counts(View tab) {
        // Joined in a fixed order: messages, replies to me, new followers, invitations. For
        // example, "2 1 3 4" means two messages, one reply, three followers and four invitations.
        return text(tab, R.id.sixin_number_tv) + " " + text(tab, R.id.hf_me_tv) + " " + text(tab, R.id.gz_me_tv)
                + " " + text(tab, R.id.qgz_tv);
    }

    /** Taps a row of the messages tab and starts the list it opens. */
    private <T extends Activity> T open(View tab, int id, Class<T> type) {
        click(tab.findViewById(id));
        // Takes the intent the click queued on the launcher, so each call to open uses up one
        // started activity.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T list = start(type, next);
        RecyclerView rows = list.findViewById(R.id.content_list);
        // Waits for at least one row, so open only suits lists that already have data.
        waitUntil(type.getSimpleName() + " rows", () -> rows.getAdapter().getItemCount() > 0);
        return list;
    }

    private static RecyclerView rows(Activity list) {
        return list.findViewById(R.id.content_list);
    }

    private JSONObject unread(int aid) {
        // Every value in the returned data object is an unread count; countsListsAndReadMarks
        // waits until all of them are 0.
        return call("Message/getMessagePage", "aid", "" + aid).getJSONObject("data");
    }

    private int hasGuanz(int gaid, int bgaid) {
        // The tests read 2 as gaid following bgaid and 1 as not following.
        return call("Guanz/hasGuanz", "gaid", "" + gaid, "bgaid", "" + bgaid).getIntValue("data");
    }

    private JSONArray inbox(int aid) {
        // The id of each entry is its sender, as the reply assertions show.
        return call("Message/getMsgList", "aid", "" + aid, "isread", "2", "page", "0").getJSONArray("data");
    }

    @Test
    public void countsListsAndReadMarks() {
        int me = newUser("me");
        int a = newUser("阿甲");
        int tid = newPost(me, 1, "我的帖子");
        call("Tie/addHF", "aid", "" + a, "parentid", "" + tid, "content", "回复你");
        call("Message/sendMessage", "sendid", "" + a, "getid", "" + me, "content", "第一条");
        call("Message/sendMessage", "sendid", "" + a, "getid", "" + me, "content", "第二条");
        int b = newUser("阿乙");
        int c = newUser("阿丙");
        int d = newUser("阿丁");
        for (int u : new int[] {a, b, c, d}) {
            // a, b, c and d each invite me, which gives the invitation count of 4.
            call("Message/sendYao", "aid", "" + u, "byid", "" + me);
        }
        for (int u : new int[] {a, b, c}) {
            // a, b and c follow me, so the new-followers count is 3; d only invites.
            call("Guanz/addGuanz", "gaid", "" + u, "bgaid", "" + me);
        }
        signIn(me);
        View tab = messagesTab();
        // a's two messages, a's reply on my post, three followers and four invitations.
        waitUntil("the unread counts", () -> "2 1 3 4".equals(counts(tab)));

        GZMeListActivity gzMe = open(tab, R.id.gz_me_ll, GZMeListActivity.class);
        assertEquals(3, rows(gzMe).getAdapter().getItemCount());
        // Followers come newest first: b and c followed after a, so a sits at index 2.
        View aRow = row(rows(gzMe), 2);
        assertEquals("阿甲", text(aRow, R.id.agent_name_tv));
        TextView followBack = aRow.findViewById(R.id.bei_quanzu);
        assertEquals("关注", followBack.getText().toString());
        click(followBack);
        settle();
        assertEquals("取消关注", followBack.getText().toString());
        // Following a back turns the row's button to "取消关注" and makes hasGuanz(me, a) return 2.
        assertEquals(2, hasGuanz(me, a));

        MsgQGZListActivity invites = open(tab, R.id.qgz_ll, MsgQGZListActivity.class);
        assertEquals(4, rows(invites).getAdapter().getItemCount());
        // d sent the last invitation, so d's row is at the top.
        assertEquals("阿丁", text(row(rows(invites), 0), R.id.agent_name_tv));

        SiXinListActivity sixin = open(tab, R.id.sixin_ll, SiXinListActivity.class);
        View message = row(rows(sixin), 0);
        assertEquals("阿甲", text(message, R.id.name_tv));
        // The row shows a's latest message, "第二条", not the first one.
        assertEquals("第二条", text(message, R.id.content_tv));
        click(message.findViewById(R.id.respone_tv));
        Intent reply = shadowOf(sixin).getNextStartedActivity();
        assertEquals(WriteSiXinActivity.class.getName(), reply.getComponent().getClassName());
        WriteSiXinActivity write = start(WriteSiXinActivity.class, reply);
        ((EditText) write.findViewById(R.id.quan_content)).setText("收到，谢谢");
        click(write.findViewById(R.id.submit_bt));
        waitUntil("the reply sent", write::isFinishing);
        assertEquals("发送私信成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("收到，谢谢", inbox(a).getJSONObject(0).getString("content"));
        // The reply reaches a's inbox with me as its sender.
        assertEquals(me, inbox(a).getJSONObject(0).getIntValue("id"));

        AtMeListActivity atMe = open(tab, R.id.hf_me_ll, AtMeListActivity.class);
        assertEquals(1, rows(atMe).getAdapter().getItemCount());
        assertEquals("我的帖子", text(row(rows(atMe), 0), R.id.title_tv));

        // Opening the four lists marks them read on the server; the counts on screen drop only
        // after the launcher loads them again.
        waitUntil("the lists marked read", () -> unread(me).values().stream().allMatch(n -> ((Number) n).intValue() == 0));
        // Pausing and resuming makes the messages tab load its counts again.
        main.pause().resume();
        waitUntil("the counts dropped", () -> "0 0 0 0".equals(counts(tab)));
    }

    @Test
    public void followButtonsToggleListsPageAndEmptyRepliesStay() {
        int me = newUser("me");
        int a = newUser("阿甲");
        int b = newUser("阿乙");
        call("Guanz/addGuanz", "gaid", "" + a, "bgaid", "" + me);
        call("Message/sendYao", "aid", "" + b, "byid", "" + me);
        call("Guanz/addGuanz", "gaid", "" + me, "bgaid", "" + b);
        for (int i = 1; i <= 11; i++) {
            call("Message/sendMessage", "sendid", "" + a, "getid", "" + me, "content", "消息" + i);
        }
        signIn(me);
        View tab = messagesTab();
        // Eleven messages from a, no replies, one new follower (a) and one invitation (b).
        waitUntil("the unread counts", () -> "11 0 1 1".equals(counts(tab)));

        // follow back, then the same button unfollows
        GZMeListActivity gzMe = open(tab, R.id.gz_me_ll, GZMeListActivity.class);
        TextView followBack = row(rows(gzMe), 0).findViewById(R.id.bei_quanzu);
        click(followBack);
        settle();
        assertEquals(2, hasGuanz(me, a));
        click(followBack);
        settle();
        // A second click on the same button unfollows, and both the label and hasGuanz go back.
        assertEquals(1, hasGuanz(me, a));
        assertEquals("关注", followBack.getText().toString());

        // an invitation from someone I follow already: its button unfollows, then follows again
        MsgQGZListActivity invites = open(tab, R.id.qgz_ll, MsgQGZListActivity.class);
        TextView inviteButton = row(rows(invites), 0).findViewById(R.id.bei_quanzu);
        click(inviteButton);
        settle();
        assertEquals(1, hasGuanz(me, b));
        assertEquals("关注", inviteButton.getText().toString());
        click(inviteButton);
        settle();
        assertEquals(2, hasGuanz(me, b));
        // Following b again turns the label back to "取消关注" and hasGuanz to 2.
        assertEquals("取消关注", inviteButton.getText().toString());

        // ten messages a page; pulling up appends the next, and its rows are marked read too
        SiXinListActivity sixin = open(tab, R.id.sixin_ll, SiXinListActivity.class);
        // Eleven messages give a first page of 10, newest first.
        assertEquals(10, rows(sixin).getAdapter().getItemCount());
        pull((SwipyRefreshLayout) sixin.findViewById(R.id.swipe_refresh), SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> rows(sixin).getAdapter().getItemCount() == 11);
        // The appended row, at index 10, holds the oldest message.
        assertEquals("消息1", text(row(rows(sixin), 10), R.id.content_tv));
        waitUntil("all messages read", () -> unread(me).getIntValue("msgNum") == 0);

        // an empty reply is refused by the server: the screen stays open and nothing is sent
        click(row(rows(sixin), 0).findViewById(R.id.respone_tv));
        Intent toWrite = shadowOf(sixin).getNextStartedActivity();
        WriteSiXinActivity write = start(WriteSiXinActivity.class, toWrite);
        click(write.findViewById(R.id.submit_bt));
        waitUntil("the server's answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(write.isFinishing());
        // Nothing was sent, so a's inbox stays empty.
        assertEquals(0, inbox(a).size());

        // a reply sent after paging reloads the list from its first page
        ((EditText) write.findViewById(R.id.quan_content)).setText("好的");
        click(write.findViewById(R.id.submit_bt));
        waitUntil("the reply sent", write::isFinishing);
        // Hands the list the RESULT_OK the write screen finished with. After that the list is back
        // to its first 10 rows, newest first.
        shadowOf(sixin).receiveResult(toWrite, Activity.RESULT_OK, null);
        settle();
        assertEquals(10, rows(sixin).getAdapter().getItemCount());
        assertEquals("消息11", text(row(rows(sixin), 0), R.id.content_tv));
    }

    @Test
    public void messageListsPulledOfflineStopTheSpinnerAndKeepThePage() {
        signIn(newUser("me"));
        // Each list screen is started alone, without the launcher, so main stays null.
        failedPullUp(start(AtMeListActivity.class));
        failedPullUp(start(GZMeListActivity.class));
        failedPullUp(start(MsgQGZListActivity.class));
        failedPullUp(start(SiXinListActivity.class));
    }

    @Test
    public void inviteFollowRefusedByTheServerLeavesTheButton() {
        int me = newUser("me"), a = newUser("阿甲");
        // a invites me, so my invitations list has one row whose button still reads "关注".
        call("Message/sendYao", "aid", "" + a, "byid", "" + me);
        signIn(me);
        MsgQGZListActivity invites = start(MsgQGZListActivity.class);
        waitUntil("the invitation", () -> rows(invites).getAdapter().getItemCount() == 1);
        TextView button = row(rows(invites), 0).findViewById(R.id.bei_quanzu);
        assertEquals("关注", button.getText().toString());
        PrefsHelper.putString(invites, "uid", ""); // signed out meanwhile (ConfigActivity): the server refuses the follow
        click(button);
        settle();
        // The follow was refused, so the label does not switch to "取消关注".
        assertEquals("关注", button.getText().toString());
    }
}
