/*
 * Drives the post detail screen against the app's server calls. Each test seeds users, a post and
 * replies through call and newPost, signs a reader in, and opens the screen through openAs with
 * the post and author ids. It then checks views, started intents and what the server stored. The
 * fields author, reader and tid are set by open, or directly by tests that need a different post,
 * and are read afterwards by openAs, replyId and hasGuanz. Some seeding must therefore run before
 * any of those helpers. Several tests finish one screen and reopen it with openAs to see state the
 * server kept.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallelor.modou.activity.AboutDetailActivity;
import com.jallelor.modou.activity.QuanDetailActivity;
import com.jallelor.modou.activity.ResponeInfoActivity;
import com.jallelor.modou.activity.SpaceImageDetailActivity;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** Post detail (QuanDetailActivity): the post, its author, counts and replies, and what a reader does there. */
public class QuanDetailTest extends AppTest {
    /**
     * Holds only the most recently seeded author; openAs passes it as the aid extra, and hasGuanz
     * and the invite checks query it.
     */
    private int author;
    /**
     * The user signed in by open, so likes, favourites, follows and replies made from the screen
     * are credited to this id.
     */
    private int reader;
    /**
     * The post under test; openAs, replyId and the count queries all read it, so it must be set
     * before any of them.
     */
    private int tid;

    /** A post of author's with the given replies (by reader), opened by reader as the post lists open it. */
    private QuanDetailActivity open(String... replies) {
        author = newUser("作者");
        // Sets the nick and note that openAs and the header checks read back from the screen.
        call("Account/updateInfo", "id", author + "", "nick", "作者", "note", "爱分享");
        reader = newUser("读者");
        // Replies are written through the server before any screen opens, so the first load
        // already has them in the given order, which the floor labels 1楼 and 2楼 rely on.
        tid = newPost(author, 2, "宝宝辅食");
        for (String reply : replies) {
            call("Tie/addHF", "aid", reader + "", "content", reply, "parentid", tid + "");
        }
        // Signing in comes after seeding, so the screen opens as the reader and not as the author.
        signIn(reader);
        return openAs(replies.length);
    }

    /**
     * Opens the detail screen for the current tid and author and settles, then asserts the header
     * and row count, so a return means the load finished. The list holds one page of at most 10
     * replies: with 12 replies it shows min(12, 10) = 10 rows.
     */
    private QuanDetailActivity openAs(int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuanDetailActivity.class);
        // Both ids travel as strings, the same form the circle tab's row clicks put in their
        // intents.
        intent.putExtra("tid", "" + tid);
        intent.putExtra("aid", "" + author);
        QuanDetailActivity detail = start(QuanDetailActivity.class, intent);
        settle();
        assertEquals("作者", text(detail, R.id.agent_name_tv));
        assertEquals("宝宝辅食", text(detail, R.id.title_tv));
        assertEquals(Math.min(rows, 10), list(detail).getAdapter().getItemCount());
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.content_list);
    }

    /** Reply row i as the list shows it. */
    private static View row(Activity a, int i) {
        return row(list(a), i);
    }

    private static String rowText(Activity a, int i, int id) {
        return text(row(a, i), id);
    }

    private int score(int uid) {
        // Reads the member's points from the server, so a test can check that an action was
        // credited even though the screen shows no score.
        return call("Account/getMemberInfo", "id", uid + "").getJSONObject("data").getIntValue("score");
    }

    /** The id of reply i of the post, in floor order. */
    private String replyId(int i) {
        // Uses the all-replies list (isJH false), page 0, and returns the reply's id as a string;
        // i must fall within that first page.
        return call("Tie/getHFList", "tid", tid + "", "isJH", "false", "page", "0")
                .getJSONArray("data").getJSONObject(i).getString("tid");
    }

    private int hasGuanz() {
        // Asks whether reader follows author; the follow test reads 2 as following and 1 as not
        // following.
        return call("Guanz/hasGuanz", "gaid", reader + "", "bgaid", author + "").getIntValue("data");
    }

    @Test
    public void showsThePostItsAuthorCountsAndReplies() {
        // The first open only seeds the post and two replies; the screen is closed so a third
        // user's like and favourite land before the reopen, which must then show 1 for each.
        open("先喂米粉", "再加蛋黄").finish();
        int other = newUser("第三人");
        call("Tie/setZan", "tid", tid + "", "aid", other + "");
        call("Tie/setCang", "tid", tid + "", "aid", other + "");
        QuanDetailActivity detail = openAs(2);
        // Posts of circle 2 show the circle name 养萌娃; the body checked next is what newPost stores
        // for the title 宝宝辅食.
        assertEquals("养萌娃", text(detail, R.id.quan_name_tv));
        assertEquals("宝宝辅食 内容", text(detail, R.id.content_tv));
        assertEquals("爱分享", text(detail, R.id.agent_name_title_tv));
        assertEquals("1", text(detail, R.id.zan_num_tv));
        assertEquals("2", text(detail, R.id.pinglun_num_tv));
        assertEquals("1", text(detail, R.id.cang_num_tv));
        // A post without an image hides the image view; thePostsImageOpensFullScreen covers the
        // visible case.
        assertEquals(View.GONE, detail.findViewById(R.id.quan_img_iv).getVisibility());
        assertEquals("关注", text(detail, R.id.quanzu_tv));
        TabLayout tabs = detail.findViewById(R.id.list_tab);
        assertEquals("精彩回答", tabs.getTabAt(0).getText());
        assertEquals("全部回答", tabs.getTabAt(1).getText());
        // Rows follow floor order, so the first reply is 1楼 and is shown with the reader's name.
        assertEquals("读者", rowText(detail, 0, R.id.agent_name_tv));
        assertEquals("先喂米粉", rowText(detail, 0, R.id.content_tv));
        assertEquals("1楼", rowText(detail, 0, R.id.floor_num_tv));
        assertEquals("再加蛋黄", rowText(detail, 1, R.id.content_tv));
        assertEquals("2楼", rowText(detail, 1, R.id.floor_num_tv));
        // the author's name opens the author's home page
        click(detail.findViewById(R.id.per_info_ll));
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.jallelor.modou.activity.MyHomeInfoActivity", home.getComponent().getClassName());
        assertEquals(author + "", home.getStringExtra("aid"));
    }

    @Test
    public void tabsShowFeaturedOrAllReplies() {
        // The first load already shows all three replies, which openAs checks before any tab is
        // touched.
        QuanDetailActivity detail = open("一楼", "二楼", "三楼");
        // replyId(1) is the second reply, 二楼; the author's like with ispl 1 is what puts it, and
        // only it, on the featured tab.
        call("Tie/setZan", "tid", replyId(1), "aid", author + "", "ispl", "1");
        TabLayout tabs = detail.findViewById(R.id.list_tab);
        tabs.getTabAt(1).select();
        settle();
        assertEquals(3, list(detail).getAdapter().getItemCount());
        tabs.getTabAt(0).select();
        settle();
        // The featured tab narrows the list to the one liked reply, and going back to tab 1
        // restores all three.
        assertEquals(1, list(detail).getAdapter().getItemCount());
        assertEquals("二楼", rowText(detail, 0, R.id.content_tv));
        tabs.getTabAt(1).select();
        settle();
        assertEquals(3, list(detail).getAdapter().getItemCount());
    }

    @Test
    public void pullingUpAppendsTheNextPageAndPullingDownReloads() throws Exception {
        // Twelve replies span two pages: the first load shows 10, checked by openAs, and one
        // pull-up adds the last 2.
        String[] replies = new String[12];
        for (int i = 0; i < replies.length; i++) {
            replies[i] = "回复" + (i + 1);
        }
        QuanDetailActivity detail = open(replies);
        SwipyRefreshLayout swipe = detail.findViewById(R.id.swipe_refresh);
        failedPullUp(detail);
        pull(swipe, SwipyRefreshLayoutDirection.BOTTOM);
        settle();
        assertEquals(12, list(detail).getAdapter().getItemCount());
        // Row index 10 is the eleventh reply, so it reads 回复11, and row 11 shows floor 12楼.
        assertEquals("回复11", rowText(detail, 10, R.id.content_tv));
        assertEquals("12楼", rowText(detail, 11, R.id.floor_num_tv));
        pull(swipe, SwipyRefreshLayoutDirection.BOTTOM); // past the end: nothing more
        settle();
        assertEquals(12, list(detail).getAdapter().getItemCount());
        // Pulling down reloads from the first page and replaces the rows, so the count drops from
        // 12 back to 10 and starts at 回复1.
        pull(swipe, SwipyRefreshLayoutDirection.TOP);
        settle();
        assertEquals(10, list(detail).getAdapter().getItemCount());
        assertEquals("回复1", rowText(detail, 0, R.id.content_tv));
    }

    @Test
    public void likingThePostAndAReplyCountsAndScores() {
        QuanDetailActivity detail = open("好办法");
        // The like request and the point both finish after the click, hence the waits; each like,
        // post or reply, adds one point to the reader.
        click(detail.findViewById(R.id.zan_tl));
        waitUntil("the post's like", () -> text(detail, R.id.zan_num_tv).equals("1"));
        waitUntil("a point", () -> score(reader) == 1);
        click(row(detail, 0).findViewById(R.id.zan_ll));
        // A reply row shows its like count in the zan_iv view.
        waitUntil("the reply's like", () -> rowText(detail, 0, R.id.zan_iv).equals("1"));
        waitUntil("another point", () -> score(reader) == 2);
        // The reply's own like count on the server is exactly 1.
        assertEquals(1, call("Tie/getZan", "tid", replyId(0)).getIntValue("data"));
    }

    @Test
    public void aRepeatLikeIsRefusedWithoutPoints() {
        // The reader likes the post through the server before the screen opens, so the tap is a
        // second like by the same user: the count stays 1 and no point is given.
        open().finish();
        call("Tie/setZan", "tid", tid + "", "aid", reader + "");
        QuanDetailActivity detail = openAs(0);
        click(detail.findViewById(R.id.zan_tl));
        settle();
        assertEquals("1", text(detail, R.id.zan_num_tv));
        assertEquals(0, score(reader));
        assertEquals(1, call("Tie/getZan", "tid", tid + "").getIntValue("data"));
    }

    @Test
    public void favouritingShowsTheNewCountAndTheList() {
        QuanDetailActivity detail = open();
        click(detail.findViewById(R.id.cang_tl));
        waitUntil("the favourite count", () -> text(detail, R.id.cang_num_tv).equals("1"));
        // The reader's favourites list, page 0, has this post first.
        assertEquals(tid, call("Tie/getCangList", "aid", reader + "", "page", "0")
                .getJSONArray("data").getJSONObject(0).getIntValue("tid"));
    }

    @Test
    public void followingAndUnfollowingTheAuthor() {
        QuanDetailActivity detail = open();
        click(detail.findViewById(R.id.quanzu_tv));
        waitUntil("following", () -> text(detail, R.id.quanzu_tv).equals("已关注"));
        assertEquals(2, hasGuanz());
        // The screen is closed and reopened so that 已关注 must come from the server's follow record,
        // not from the old screen.
        detail.finish();
        QuanDetailActivity again = openAs(0);
        assertEquals("已关注", text(again, R.id.quanzu_tv));
        click(again.findViewById(R.id.quanzu_tv));
        waitUntil("not following", () -> text(again, R.id.quanzu_tv).equals("关注"));
        assertEquals(1, hasGuanz());
    }

    @Test
    public void invitingTheAuthorToFollowAndTakingItBack() {
        QuanDetailActivity detail = open();
        TextView invite = detail.findViewById(R.id.bei_quanzu);
        // The invite is tracked by its text colour: the colour before the first click is kept,
        // must change once the invite is sent, and must return once it is taken back.
        int plain = invite.getCurrentTextColor();
        click(invite);
        waitUntil("the invite", () -> invite.getCurrentTextColor() != plain);
        // The author's invitation list with isread 2 holds one entry after the first click and
        // none after the second.
        List<?> yaos = call("Message/getYaoList", "aid", author + "", "isread", "2", "page", "0").getJSONArray("data");
        assertEquals(1, yaos.size());
        click(invite);
        waitUntil("the invite taken back", () -> invite.getCurrentTextColor() == plain);
        assertEquals(0, call("Message/getYaoList", "aid", author + "", "isread", "2", "page", "0").getJSONArray("data").size());
    }

    @Test
    public void onTheirOwnPostTheAuthorCannotFollowOrInvite() {
        open();
        // Signing in as the author makes this the author's own post; the follow and invite clicks
        // must leave the button at 关注 and write nothing to the server.
        signIn(author);
        QuanDetailActivity own = openAs(0);
        click(own.findViewById(R.id.quanzu_tv));
        click(own.findViewById(R.id.bei_quanzu));
        settle();
        assertEquals("关注", text(own, R.id.quanzu_tv));
        assertEquals(0, call("Guanz/gzList", "id", author + "", "page", "0").getJSONArray("data").size());
        assertEquals(0, call("Message/getYaoList", "aid", author + "", "isread", "2", "page", "0").getJSONArray("data").size());
    }

    @Test
    public void aReplyIsAddedScoredAndShownOnReturn() {
        QuanDetailActivity detail = open();
        click(detail.findViewById(R.id.huifu_tv));
        Intent toReply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ResponeInfoActivity.class.getName(), toReply.getComponent().getClassName());
        // Robolectric neither runs the started activity nor returns its result on its own, so the
        // reply screen is started from the fired intent and its result is handed back by hand
        // below.
        ResponeInfoActivity reply = start(ResponeInfoActivity.class, toReply);
        ((EditText) reply.findViewById(R.id.quan_content)).setText("谢谢分享");
        click(reply.findViewById(R.id.submit_bt));
        waitUntil("the reply sent", reply::isFinishing);
        assertEquals("回复成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        assertEquals(1, score(reader));
        // Delivering RESULT_OK back to the detail screen is what makes the new reply show up in
        // its list.
        shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, null);
        waitUntil("the new reply", () -> list(detail).getAdapter().getItemCount() == 1);
        assertEquals("谢谢分享", rowText(detail, 0, R.id.content_tv));
    }

    @Test
    public void anEmptyReplyIsRefusedAndTheScreenStays() {
        open();
        // The reply screen is started directly with the post id as parentid, and its text field is
        // left empty.
        ResponeInfoActivity reply = start(ResponeInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResponeInfoActivity.class).putExtra("parentid", tid + ""));
        click(reply.findViewById(R.id.submit_bt));
        settle();
        assertFalse(reply.isFinishing());
        // The empty submit shows no toast at all, and both the server's reply count and the score
        // stay at zero.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("Tie/getHFNum", "tid", tid + "").getJSONObject("data").getIntValue("hfnum"));
        assertEquals(0, score(reader));
    }

    @Test
    public void thePostsImageOpensFullScreen() {
        author = newUser("作者");
        call("Account/updateInfo", "id", author + "", "nick", "作者");
        // The post is made with Tie/addTiez so it carries an img value; openAs(0) then expects an
        // empty reply list.
        tid = call("Tie/addTiez", "aid", author + "", "title", "宝宝辅食", "content", "图", "type", "2", "img", "a.png")
                .getJSONObject("data").getIntValue("tid");
        signIn(newUser("读者"));
        QuanDetailActivity detail = openAs(0);
        View image = detail.findViewById(R.id.quan_img_iv);
        assertEquals(View.VISIBLE, image.getVisibility());
        click(image);
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(SpaceImageDetailActivity.class.getName(), full.getComponent().getClassName());
        // The intent carries the image's full address, built from the server's upload folder and
        // the stored name a.png.
        assertEquals("http://203.0.113.10/public/static/Uploads/a.png", full.getStringExtra("imgs"));
        SpaceImageDetailActivity shown = start(SpaceImageDetailActivity.class, full);
        // A tap on the full-screen view closes it.
        click(shown.findViewById(R.id.img_detail_ll));
        assertTrue(shown.isFinishing());
    }

    @Test
    public void aRepliesTextOpensInFull() {
        QuanDetailActivity detail = open("很长的一段回复");
        click(row(detail, 0).findViewById(R.id.content_ll));
        Intent full = shadowOf(detail).getNextStartedActivity();
        assertEquals(AboutDetailActivity.class.getName(), full.getComponent().getClassName());
        AboutDetailActivity shown = start(AboutDetailActivity.class, full);
        assertEquals("很长的一段回复", text(shown, R.id.content_tv));
    }

    @Test
    public void sharingToWeChatRecordsTheShareAndScores() {
        // The share recorder and the WeChat account are static, so both are reset first and the
        // accounts cleared in finally, keeping them out of other tests.
        ShareAction.clearShared();
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, Collections.singletonMap("uid", "wx1"));
        try {
            QuanDetailActivity detail = open();
            Dialog dialog = dialogOpenedBy(detail.findViewById(R.id.share_iv));
            click(dialog.findViewById(R.id.share_wx_ll));
            List<ShareAction> shared = ShareAction.shared();
            assertEquals(1, shared.size());
            assertEquals(SHARE_MEDIA.WEIXIN, shared.get(0).getPlatform());
            assertEquals("宝宝辅食", shared.get(0).getMedia().getTitle());
            assertEquals("http://203.0.113.10/appupdate.html", shared.get(0).getMedia().getUrl());
            // The point for sharing is credited after the click, hence the wait.
            waitUntil("a point", () -> score(reader) == 1);
        } finally {
            UMShareAPI.clearAccounts();
        }
    }

    @Test
    public void beforeThePostHasLoadedNoShareIsOffered() {
        author = newUser("作者");
        tid = newPost(author, 2, "宝宝辅食");
        signIn(newUser("读者"));
        // Being offline from the start means the post never loads. The share icon then opens
        // either no dialog or one without share choices, and the assertion accepts both.
        offline(true);
        QuanDetailActivity detail = start(QuanDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                QuanDetailActivity.class).putExtra("tid", "" + tid).putExtra("aid", "" + author));
        Dialog dialog = dialogOpenedBy(detail.findViewById(R.id.share_iv));
        assertNull(dialog == null ? null : dialog.findViewById(R.id.share_qq_ll));
    }

    @Test
    public void withoutWeChatNoShareIsMade() {
        ShareAction.clearShared();
        // With no WeChat account, clicking share_wx_frend_ll only shows the install prompt and
        // records no share.
        UMShareAPI.clearAccounts();
        QuanDetailActivity detail = open();
        click(dialogOpenedBy(detail.findViewById(R.id.share_iv)).findViewById(R.id.share_wx_frend_ll));
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast());
        assertTrue(ShareAction.shared().isEmpty());
    }
}
