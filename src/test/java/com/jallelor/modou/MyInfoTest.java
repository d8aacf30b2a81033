/*
 * Exercises the launcher's me tab and the screens it opens. These are my posts and replies,
 * favourites, fans, follows, the points ranking, the hot list, about, profile editing and the
 * invite share dialog. meTab starts the launcher, moves the pager to item 4, and waits until the
 * profile name and a non-zero post count appear, so any test that calls it must first create a
 * post for the signed-in user. Entries on the tab are checked through opened, which clicks and
 * returns the intent queued on the launcher. List screens are started directly and read with
 * listOf, which waits for an exact row count. Share records are reset before each test, so
 * ShareAction.shared holds only that test's shares.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallelor.modou.activity.AboutMeActivity;
import com.jallelor.modou.activity.ConfigActivity;
import com.jallelor.modou.activity.FSListActivity;
import com.jallelor.modou.activity.GZListActivity;
import com.jallelor.modou.activity.HotListActivity;
import com.jallelor.modou.activity.JFListActivity;
import com.jallelor.modou.activity.LoginActivity;
import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.ModifyPersonInfoActivity;
import com.jallelor.modou.activity.MyCangListActivity;
import com.jallelor.modou.activity.MyHomeInfoActivity;
import com.jallelor.modou.activity.QuanDetailActivity;
import com.jallelor.modou.activity.TieListActivity;
import com.jallelor.modou.frame.MyInfoFragment;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The me tab (MyInfoFragment) and the screens it opens: my posts and replies, favourites, fans, follows, points, hot list. */
public class MyInfoTest extends AppTest {

    @Before
    public void noUmengAccounts() {
        // Runs before every test, so shares and accounts from one test never count in the next.
        UMShareAPI.clearAccounts();
        ShareAction.clearShared();
    }

    /**
     * Set by meTab and by the hot-list test; opened reads the intents this launcher started.
     */
    private MainActivity main;

    /** The launcher with the me tab selected, once its profile and counts have arrived. */
    private View meTab() {
        main = start(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(4);
        View me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyInfoFragment) {
                // If several match, the last MyInfoFragment wins; if none does, me stays null and
                // the next line throws.
                me = f.getView();
            }
        }
        TextView posts = me.findViewById(R.id.fabiao_number);
        TextView name = me.findViewById(R.id.my_name);
        // Waits for a name and a post count other than "0", so the signed-in user needs at least
        // one post before meTab is called.
        waitUntil("my info", () -> name.length() > 0 && !"0".contentEquals(posts.getText()));
        return me;
    }

    private Intent opened(View entry) {
        click(entry);
        // Sees only intents started from the launcher; screens started from other activities are
        // read through their own shadow.
        return shadowOf(main).getNextStartedActivity();
    }

    private static RecyclerView listOf(Activity a, int rows) {
        RecyclerView list = a.findViewById(R.id.content_list);
        // Waits for an exact count, not a minimum, so it also confirms that a page did not
        // over-fill.
        waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static void pull(Activity a, SwipyRefreshLayoutDirection direction) {
        pull((SwipyRefreshLayout) a.findViewById(R.id.swipe_refresh), direction);
    }

    @Test
    public void meTabShowsProfileCountsAndOpensItsScreens() {
        int a = newUser("a"), b = newUser("b"), me = newUser("me"), c = newUser("c"), d = newUser("d");
        call("Account/updateInfo", "id", me + "", "nick", "小豆", "note", "爱生活");
        // scoreType "2" gives 2 points, which my_money shows as "2".
        call("index/addScore", "aid", me + "", "scoreType", "2");
        newPost(me, 1, "我的帖子");
        int theirs = newPost(a, 2, "别人的");
        for (int i = 0; i < 2; i++) {
            call("Tie/addHF", "aid", me + "", "parentid", theirs + "", "content", "回复" + i);
        }
        for (int followed : new int[] {a, b, c}) {
            call("Guanz/addGuanz", "gaid", me + "", "bgaid", followed + "");
        }
        for (int fan : new int[] {a, b, c, d}) {
            call("Guanz/addGuanz", "gaid", fan + "", "bgaid", me + "");
        }
        signIn(me);
        View tab = meTab();
        assertEquals("小豆", text(tab, R.id.my_name));
        assertEquals("2", text(tab, R.id.my_money));
        assertEquals("爱生活", text(tab, R.id.my_desp));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.yao_iv).getVisibility()); // no invite code yet
        assertEquals("1 2 3 4", text(tab, R.id.fabiao_number) + " " + text(tab, R.id.hf_number) + " "
                + text(tab, R.id.guanzu_number) + " " + text(tab, R.id.fensi_number));
        // no head image: the default avatar picked by the id (3 % 4 = 3: head_4), as on every other screen
        ImageView avatar = tab.findViewById(R.id.person_im);
        waitUntil("the default avatar", () -> avatar.getDrawable() != null
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.mipmap.head_4);

        // selecting the tab again reloads the counts
        newPost(me, 1, "第二篇");
        ViewPager pager = main.findViewById(R.id.main_pager);
        pager.setCurrentItem(0);
        // Moving to item 0 and back to 4 counts as a new selection, which reloads the post count
        // from 1 to 2.
        pager.setCurrentItem(4);
        waitUntil("the new count", () -> "2".equals(text(tab, R.id.fabiao_number)));

        Intent posts = opened(tab.findViewById(R.id.fabiao_ll));
        assertEquals(TieListActivity.class.getName(), posts.getComponent().getClassName());
        // The same list screen serves my posts ("1") and my replies ("2"), chosen by the typeid
        // extra.
        assertEquals("1", posts.getStringExtra("typeid"));
        assertEquals("2", opened(tab.findViewById(R.id.hf_ll)).getStringExtra("typeid"));
        Intent points = opened(tab.findViewById(R.id.my_jifen_ll));
        assertEquals(JFListActivity.class.getName(), points.getComponent().getClassName());
        // The ranking's title travels in the "title_tv" extra.
        assertEquals("积分榜", points.getStringExtra("title_tv"));
        assertEquals(MyCangListActivity.class.getName(), opened(tab.findViewById(R.id.my_cang_ll)).getComponent().getClassName());
        assertEquals(FSListActivity.class.getName(), opened(tab.findViewById(R.id.fensi_ll)).getComponent().getClassName());
        assertEquals(GZListActivity.class.getName(), opened(tab.findViewById(R.id.guanzu_ll)).getComponent().getClassName());
        assertEquals(ConfigActivity.class.getName(), opened(tab.findViewById(R.id.my_config_ll)).getComponent().getClassName());
        // The about screen is started with the intent its entry queued, then closed with its back
        // button.
        AboutMeActivity about = start(AboutMeActivity.class, opened(tab.findViewById(R.id.my_about_ll)));
        click(about.findViewById(R.id.back_iv));
        assertTrue("about closes with its back button", about.isFinishing());
        // Tapping the avatar opens profile editing.
        assertEquals(ModifyPersonInfoActivity.class.getName(), opened(tab.findViewById(R.id.person_im)).getComponent().getClassName());
    }

    @Test
    public void aLauncherThatIsGoneNoLongerHearsTheTabEvents() {
        int me = newUser("me");
        newPost(me, 1, "帖");
        signIn(me);
        // A first launcher, built and torn down through its controller before the real one starts.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        gone.pause().stop().destroy(); // e.g. the system makes the launcher anew
        // Drops the first launcher's logs, so only what happens during the new launcher's tab
        // event is judged.
        ShadowLog.clear();
        meTab(); // the new launcher's me tab is selected: its tab event
        assertEquals("no subscriber failed on the event", 0, ShadowLog.getLogsForTag("EventBus").size());
    }

    @Test
    public void myPostsAndRepliesListMinePageByPageAndOpenTheAuthor() {
        int me = newUser("me"), other = newUser("other");
        for (int i = 1; i <= 11; i++) {
            newPost(me, 1, "帖子" + i);
        }
        int theirs = newPost(other, 3, "别人的帖子");
        newPost(other, 3, "没回复的");
        call("Tie/addHF", "aid", me + "", "parentid", theirs + "", "content", "我来回复");
        signIn(me);

        TieListActivity posts = start(TieListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TieListActivity.class).putExtra("typeid", "1"));
        // Eleven posts give 10 rows on the first page, newest first, with my name as author.
        RecyclerView list = listOf(posts, 10);
        assertEquals("帖子11", text(row(list, 0), R.id.title_tv));
        assertEquals("me", text(row(list, 0), R.id.title2_tv));
        pull(posts, SwipyRefreshLayoutDirection.BOTTOM);
        listOf(posts, 11);
        // The second page appends the oldest post at index 10.
        assertEquals("帖子1", text(row(list, 10), R.id.title_tv));
        pull(posts, SwipyRefreshLayoutDirection.TOP);
        // A top pull reloads from the first page, back to 10 rows.
        listOf(posts, 10);

        TieListActivity replies = start(TieListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TieListActivity.class).putExtra("typeid", "2"));
        RecyclerView replied = listOf(replies, 1);
        View first = row(replied, 0);
        assertEquals("别人的帖子", text(first, R.id.title_tv));
        assertEquals("看世界", text(first, R.id.title1_tv));
        click(first);
        Intent author = shadowOf(replies).getNextStartedActivity();
        assertEquals(MyHomeInfoActivity.class.getName(), author.getComponent().getClassName());
        // Tapping a reply row opens the page of the post's author, not mine.
        assertEquals(other + "", author.getStringExtra("aid"));
    }

    @Test
    public void favouritesListThePostsAndOpenThem() {
        int me = newUser("me"), author = newUser("author");
        int tid = newPost(author, 2, "收藏的帖子");
        newPost(author, 2, "没收藏的");
        // Only tid is favourited, so the list has one row and the second post stays out.
        call("Tie/setCang", "tid", tid + "", "aid", me + "");
        signIn(me);
        MyCangListActivity cang = start(MyCangListActivity.class);
        View first = row(listOf(cang, 1), 0);
        assertEquals("收藏的帖子", text(first, R.id.title_tv));
        assertEquals("养萌娃", text(first, R.id.title1_tv));
        assertEquals("author", text(first, R.id.title2_tv));
        click(first);
        Intent detail = shadowOf(cang).getNextStartedActivity();
        assertEquals(QuanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tid + "", detail.getStringExtra("tid"));
        // The detail screen gets both the post id and its author's id, as Strings.
        assertEquals(author + "", detail.getStringExtra("aid"));
    }

    @Test
    public void favouritesPulledOfflineOrPastTheEndKeepThePage() {
        signIn(newUser("me"));
        MyCangListActivity cang = start(MyCangListActivity.class);
        failedPullUp(cang);
        // With no favourites this pull returns an empty page, which must not move the page
        // counter.
        pull(cang, SwipyRefreshLayoutDirection.BOTTOM); // an empty page
        settle();
        // Read by reflection from the field named page, so renaming that field breaks this check.
        assertEquals(0, (int) ReflectionHelpers.getField(cang, "page"));
    }

    @Test
    public void fansFollowButtonFollowsBackAndUnfollows() {
        int me = newUser("me"), fan = newUser("fan");
        call("Guanz/addGuanz", "gaid", fan + "", "bgaid", me + "");
        signIn(me);
        FSListActivity fans = start(FSListActivity.class);
        View first = row(listOf(fans, 1), 0);
        assertEquals("fan", text(first, R.id.agent_name_tv));
        TextView button = first.findViewById(R.id.bei_quanzu);
        assertEquals("关注", button.getText().toString());
        click(button);
        settle();
        assertEquals("取消关注", button.getText().toString());
        assertEquals(2, call("Guanz/hasGuanz", "gaid", me + "", "bgaid", fan + "").getIntValue("data"));
        click(button);
        settle();
        assertEquals("关注", button.getText().toString());
        assertEquals(1, call("Guanz/hasGuanz", "gaid", me + "", "bgaid", fan + "").getIntValue("data"));
    }

    @Test
    public void followsUnfollowRemovesTheRow() {
        int me = newUser("me");
        for (int i = 1; i <= 9; i++) {
            call("Guanz/addGuanz", "gaid", me + "", "bgaid", newUser("u" + i) + "");
        }
        int a = newUser("a"), b = newUser("b");
        call("Guanz/addGuanz", "gaid", me + "", "bgaid", a + "");
        // Nine follows come first, then a and b, so the newest-first order is b, a, u9 down to u1:
        // eleven rows over two pages.
        call("Guanz/addGuanz", "gaid", me + "", "bgaid", b + "");
        signIn(me);
        GZListActivity follows = start(GZListActivity.class);
        RecyclerView list = listOf(follows, 10);
        pull(follows, SwipyRefreshLayoutDirection.BOTTOM);
        listOf(follows, 11);
        // Row 1 on the first page is a, the second newest follow.
        View rowA = row(list, 1);
        assertEquals("a", text(rowA, R.id.agent_name_tv));
        click(rowA.findViewById(R.id.bei_quanzu));
        // the reload after paging starts again from the first page
        settle();
        assertEquals(10, list.getAdapter().getItemCount());
        // With a unfollowed, ten follows remain and the reload from page one shows them all,
        // starting with b.
        assertEquals("b", text(row(list, 0), R.id.agent_name_tv));
        // hasGuanz back to 1 confirms the unfollow reached the server.
        assertEquals(1, call("Guanz/hasGuanz", "gaid", me + "", "bgaid", a + "").getIntValue("data"));
    }

    @Test
    public void pointsRankingIsByScoreDescending() {
        int me = newUser("me"), top = newUser("top"), mid = newUser("mid");
        newUser("zero");
        call("index/addScore", "aid", top + "", "scoreType", "5");
        call("index/addScore", "aid", mid + "", "scoreType", "2");
        // The scores shown are 5, 2 and 1 for these users; zero gets none.
        call("index/addScore", "aid", me + "", "scoreType", "1");
        signIn(me);
        JFListActivity points = start(JFListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), JFListActivity.class).putExtra("title_tv", "积分榜"));
        RecyclerView list = listOf(points, 4);
        StringBuilder ranking = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            View r = row(list, i);
            ranking.append(text(r, R.id.agent_name_tv)).append(':').append(text(r, R.id.jf_number)).append(' ');
        }
        // Rows sort by score, highest first, and zero's 0 comes last.
        assertEquals("top:5 mid:2 me:1 zero:0 ", ranking.toString());
        // sort_tv is the 1-based rank, so the fourth row reads "4".
        assertEquals("4", text(row(list, 3), R.id.sort_tv));
        TextView mine = points.findViewById(R.id.my_jf_number);
        // The signed-in user's own score, shown outside the list.
        waitUntil("my score", () -> "1".contentEquals(mine.getText()));
        assertEquals("积分榜", text(points.getWindow().getDecorView(), R.id.tv_detail));
    }

    @Test
    public void hotListFromHomeOpensTheAuthorOrLogin() {
        int author = newUser("author"), reader = newUser("reader");
        newPost(author, 1, "冷帖");
        int hot = newPost(author, 4, "热帖");
        call("Tie/addHF", "aid", reader + "", "parentid", hot + "", "content", "顶");
        // No one is signed in when this launcher starts.
        main = start(MainActivity.class);
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        Intent hotIntent = opened(home.findViewById(R.id.hot_select));
        assertEquals(HotListActivity.class.getName(), hotIntent.getComponent().getClassName());

        HotListActivity list = start(HotListActivity.class, hotIntent);
        // Both posts are listed, and the one with a reply comes first.
        RecyclerView rows = listOf(list, 2);
        View first = row(rows, 0);
        assertEquals("热帖", text(first, R.id.content_list_title));
        assertEquals("冷帖", text(row(rows, 1), R.id.content_list_title));
        click(first);
        // While signed out, a row opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        signIn(reader);
        // The same row, now signed in, opens the author's page, so sign-in is checked at click
        // time.
        click(first);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MyHomeInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(author + "", opened.getStringExtra("aid"));
    }

    @Test
    public void listsPulledOfflineStopTheSpinnerAndKeepThePage() {
        newPost(newUser("author"), 1, "帖");
        signIn(newUser("me"));
        failedPullUp(start(TieListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TieListActivity.class).putExtra("typeid", "1")));
        failedPullUp(start(FSListActivity.class));
        failedPullUp(start(GZListActivity.class));
        failedPullUp(start(JFListActivity.class));
        // Each list screen is started on its own, without the launcher.
        failedPullUp(start(HotListActivity.class));
    }

    @Test
    public void inviteShareIsRecordedAndEarnsFivePoints() {
        int me = newUser("me");
        newPost(me, 1, "帖");
        signIn(me);
        View tab = meTab();
        Dialog dialog = dialogOpenedBy(tab.findViewById(R.id.my_friends_ll));
        // Sharing from the share_qq_ll row records one share and brings the score read from the
        // member info up to 5.
        click(dialog.findViewById(R.id.share_qq_ll));
        waitUntil("the points", () -> call("Account/getMemberInfo", "id", me + "")
                .getJSONObject("data").getIntValue("score") == 5);
        assertEquals(1, ShareAction.shared().size());
        // The single recorded share went to the platform of the row that was tapped.
        assertEquals(SHARE_MEDIA.QQ, ShareAction.shared().get(0).getPlatform());
        assertEquals("http://203.0.113.1/appupdate.html", ShareAction.shared().get(0).getMedia().getUrl());

        // WeChat without the app: a message, and nothing shared
        click(dialog.findViewById(R.id.share_wx_ll));
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShareAction.shared().size());
    }
}
