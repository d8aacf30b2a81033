/*
 * Opens a member's page the way the lists do, with the member id as the String extra "aid". It
 * checks the page's header, its three list tabs, and the buttons that follow, invite and write to
 * that member. openHome waits until the tab bar has three tabs, which marks the header and first
 * list as loaded. Server state is read back through hasGuanz for follows and yaosTo for the
 * invitations a user has received. followAnswers counts the page's logged follow and invitation
 * answers, so a test can show that no request was made.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jallelor.modou.activity.MyHomeInfoActivity;
import com.jallelor.modou.activity.WriteSiXinActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A member's page (MyHomeInfoActivity) as the lists open it: the "aid" extra names the member. */
public class MyHomeInfoTest extends AppTest {

    private MyHomeInfoActivity openHome(int aid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeInfoActivity.class);
        // The member id goes in as a String, not an int.
        intent.putExtra("aid", "" + aid);
        MyHomeInfoActivity home = start(MyHomeInfoActivity.class, intent);
        TabLayout tabs = home.findViewById(R.id.list_tab);
        waitUntil("the page's header and posts", () -> tabs.getTabCount() == 3);
        return home;
    }

    private int hasGuanz(int gaid, int bgaid) {
        return call("Guanz/hasGuanz", "gaid", "" + gaid, "bgaid", "" + bgaid).getIntValue("data");
    }

    private JSONArray yaosTo(int byid) {
        // Invitations received by byid, first page, with isread set to "2".
        return call("Message/getYaoList", "aid", "" + byid, "isread", "2", "page", "0").getJSONArray("data");
    }

    /** The follow and invitation answers the page has heard (each is logged). */
    private static long followAnswers() {
        // Counts items under the page's log tag whose message starts with "Set ". The count keeps
        // growing over the test, so callers compare it before and after an action.
        return ShadowLog.getLogsForTag("MyHomeInfoActivity").stream().filter(l -> l.msg.startsWith("Set ")).count();
    }

    @Test
    public void headerFollowsInvitesAndWritesToTheMember() {
        int me = newUser("me");
        int other = newUser("xiaohong");
        // Gives other the nick and note that my_name and my_desp must show.
        call("Account/updateInfo", "id", "" + other, "nick", "小红", "note", "爱读书的妈妈");
        newPost(other, 1, "小红的帖子");
        signIn(me);
        MyHomeInfoActivity home = openHome(other);

        assertEquals("小红", text(home.getWindow().getDecorView(), R.id.my_name));
        assertEquals("爱读书的妈妈", text(home.getWindow().getDecorView(), R.id.my_desp));
        // No points were added for other, so my_money reads "0".
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.my_money));
        TabLayout tabs = home.findViewById(R.id.list_tab);
        assertEquals("回答 粉丝 关注", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " "
                + tabs.getTabAt(2).getText());
        RecyclerView list = home.findViewById(R.id.content_list);
        // The first tab lists other's only post.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("小红的帖子", text(row(list, 0), R.id.title_tv));
        // no headSrc: the default avatar picked by id % 4 (id 2 -> head_3)
        ImageView avatar = home.findViewById(R.id.person_im);
        waitUntil("the default avatar", () -> avatar.getDrawable() != null);
        assertEquals(R.mipmap.head_3, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        TextView follow = home.findViewById(R.id.guanzu_tv);
        assertEquals("关注", follow.getText().toString());
        click(follow);
        settle();
        assertEquals("取消关注", follow.getText().toString());
        // Following turns the button to "取消关注" and hasGuanz(me, other) to 2; the second click
        // reverses both.
        assertEquals(2, hasGuanz(me, other));
        click(follow);
        settle();
        assertEquals("关注", follow.getText().toString());
        assertEquals(1, hasGuanz(me, other));

        TextView invite = home.findViewById(R.id.qiu_gz_tv);
        int white = home.getResources().getColor(R.color.white);
        // The invite button is white while no invitation is pending; any other colour marks a sent
        // one.
        assertEquals(white, invite.getCurrentTextColor());
        click(invite);
        waitUntil("the invitation", () -> invite.getCurrentTextColor() != white);
        assertEquals(1, yaosTo(other).size());
        // The stored invitation to other has me as its id.
        assertEquals(me, yaosTo(other).getJSONObject(0).getIntValue("id"));
        click(invite);
        waitUntil("the cancelled invitation", () -> invite.getCurrentTextColor() == white);
        // The second click withdraws it: the colour is back to white and other's list is empty.
        assertEquals(0, yaosTo(other).size());

        // on my own page the two buttons send nothing: no follow of, or invitation to, oneself
        MyHomeInfoActivity mine = openHome(me);
        // Taken after opening my own page, so only the two clicks below could raise it.
        long answers = followAnswers();
        click(mine.findViewById(R.id.guanzu_tv));
        click(mine.findViewById(R.id.qiu_gz_tv));
        settle();
        assertEquals(answers, followAnswers());

        // home is still open behind mine, so this click is on the other member's page.
        click(home.findViewById(R.id.sixin_rl));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WriteSiXinActivity.class.getName(), next.getComponent().getClassName());
        // The recipient reaches the write screen as a String extra.
        assertEquals("" + other, next.getStringExtra("aid"));
        WriteSiXinActivity write = start(WriteSiXinActivity.class, next);
        ((EditText) write.findViewById(R.id.quan_content)).setText("你好，小红");
        click(write.findViewById(R.id.submit_bt));
        waitUntil("the message sent", write::isFinishing);
        assertEquals("发送私信成功!", ShadowToast.getTextOfLatestToast());
        JSONArray inbox = call("Message/getMsgList", "aid", "" + other, "isread", "2", "page", "0").getJSONArray("data");
        assertEquals(1, inbox.size());
        assertEquals("你好，小红", inbox.getJSONObject(0).getString("content"));
        // other's inbox holds the text with me as sender.
        assertEquals(me, inbox.getJSONObject(0).getIntValue("id"));
        // opened with the recipient alone (no "mid"): a new message all the same
        WriteSiXinActivity fresh = start(WriteSiXinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WriteSiXinActivity.class).putExtra("aid", "" + other));
        ((EditText) fresh.findViewById(R.id.quan_content)).setText("再见");
        click(fresh.findViewById(R.id.submit_bt));
        waitUntil("the second message sent", fresh::isFinishing);
    }

    @Test
    public void tabsPageAndTheirFollowClicksReachThePage() {
        int me = newUser("me");
        int other = newUser("other");
        // Overwritten on each pass, so it ends as the id of fan11, the last fan made.
        int fan = 0;
        for (int i = 1; i <= 11; i++) {
            newPost(other, 2, "帖子" + i);
            fan = newUser("fan" + i);
            // Eleven posts and eleven fans for other, one more than a page of 10 in each list.
            call("Guanz/addGuanz", "gaid", "" + fan, "bgaid", "" + other);
        }
        int fan11 = fan;
        int star = newUser("star");
        // other follows only star, so the follows tab has one row.
        call("Guanz/addGuanz", "gaid", "" + other, "bgaid", "" + star);
        signIn(me);
        MyHomeInfoActivity home = openHome(other);
        RecyclerView list = home.findViewById(R.id.content_list);
        SwipyRefreshLayout refresh = home.findViewById(R.id.swipe_refresh);
        TabLayout tabs = home.findViewById(R.id.list_tab);

        assertEquals(10, list.getAdapter().getItemCount());
        // First page of posts: 10 of 11, newest first.
        assertEquals("帖子11", text(row(list, 0), R.id.title_tv));
        // A failed pull-up comes first, so the real pull below must still fetch page two.
        failedPullUp(home);
        pull(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page of posts", () -> list.getAdapter().getItemCount() == 11);
        assertEquals("帖子1", text(row(list, 10), R.id.title_tv));

        tabs.getTabAt(1).select();
        waitUntil("the fans", () -> list.getAdapter().getItemCount() == 10);
        View fanRow = row(list, 0);
        // Newest follower first, so fan11 heads the fans tab.
        assertEquals("fan11", text(fanRow, R.id.agent_name_tv));
        pull(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page of fans", () -> list.getAdapter().getItemCount() == 11);
        // The appended row, at index 10, is fan1, the earliest fan.
        assertEquals("fan1", text(row(list, 10), R.id.agent_name_tv));
        // the page hides the rows' follow buttons (isDispGZ of row 0 set to 1); a click still reaches it
        View fanFollow = fanRow.findViewById(R.id.bei_quanzu);
        assertEquals(View.GONE, fanFollow.getVisibility());
        assertEquals(1, hasGuanz(me, fan11));
        fanFollow.performClick();
        // The hidden button is clicked directly. hasGuanz(me, fan11) goes from 1 to 2, which shows
        // the follow was sent for that row's user.
        waitUntil("the fan followed", () -> hasGuanz(me, fan11) == 2);

        tabs.getTabAt(2).select();
        waitUntil("the follows", () -> list.getAdapter().getItemCount() == 1);
        View starRow = row(list, 0);
        assertEquals("star", text(starRow, R.id.agent_name_tv));
        assertEquals(View.GONE, starRow.findViewById(R.id.bei_quanzu).getVisibility());
        // the follows tab's click sends an invitation (sendYao) from me to that user; the page's own button stays
        TextView invite = home.findViewById(R.id.qiu_gz_tv);
        int inviteColour = invite.getCurrentTextColor();
        starRow.findViewById(R.id.bei_quanzu).performClick();
        // The invitation goes to star, the row's user, not to other, whose page this is.
        waitUntil("the invitation", () -> yaosTo(star).size() == 1);
        settle();
        assertEquals(0, yaosTo(other).size());
        // The page's own invite button keeps the colour it had before the click.
        assertEquals(inviteColour, invite.getCurrentTextColor());

        // a fan's button follows or unfollows as that row shows, whatever was tapped before
        tabs.getTabAt(1).select();
        waitUntil("the fans again", () -> list.getAdapter().getItemCount() == 10);
        // Row 1 is fan10, whose id is fan11 - 1 because the fans were created one after another.
        // Following fan11 earlier left this row on "关注".
        TextView fan10Follow = row(list, 1).findViewById(R.id.bei_quanzu);
        assertEquals("关注", fan10Follow.getText().toString());
        fan10Follow.performClick();
        waitUntil("fan10 followed", () -> "取消关注".equals(fan10Follow.getText().toString()));
        assertEquals(2, hasGuanz(me, fan11 - 1));
    }
}
