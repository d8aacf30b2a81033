/*
 * Tests fragments that are not the launcher's own tabs by swapping each one into MainActivity's
 * pager. host looks up the five page fragments, replaces one, removes the displaced fragment and
 * installs a fresh adapter. Each test then drives the swapped-in screen, reading its views, popup
 * and WebView through Robolectric shadows and waiting on data that comes from the server.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallelor.modou.activity.BrowserActivity;
import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.ReleaseQuanActivity;
import com.jallelor.modou.adapter.CommonViewPagerAdapter;
import com.jallelor.modou.frame.HomeFragment1;
import com.jallelor.modou.frame.MoneyFragment;
import com.jallelor.modou.frame.MyFragment;
import com.jallelor.modou.util.HttpUtil;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The alternate tab screens, each put into the launcher's pager in place of its twin. */
public class AlternateTabsTest extends AppTest {
    /**
     * Set by host; tests read the started intents through it.
     */
    private MainActivity main;
    /**
     * Set by host; some tests move it or read its current tab.
     */
    private ViewPager pager;

    /** Starts the launcher and gives its pager a new adapter with alternate in tab's place. */
    private void host(int tab, Fragment alternate) {
        main = start(MainActivity.class);
        pager = main.findViewById(R.id.main_pager);
        FragmentManager fm = main.getSupportFragmentManager();
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Finds each page by the tag form the support FragmentPagerAdapter gives its pages:
            // view id and position.
            fragments.add(fm.findFragmentByTag("android:switcher:" + R.id.main_pager + ":" + i));
        }
        Fragment twin = fragments.set(tab, alternate);
        // Detaches the old adapter, then removes the displaced fragment at once with commitNow,
        // before the new adapter attaches its pages.
        pager.setAdapter(null);
        fm.beginTransaction().remove(twin).commitNow();
        // Titles in tab order: 0 home, 1 circles, 2 post, 3 messages, 4 me.
        pager.setAdapter(new CommonViewPagerAdapter(fm, fragments, Arrays.asList("首页", "圈子", "发布", "消息", "我的")));
        idle();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads each adapter position's title, in list order.
            titles.add(text(row(list, i), R.id.content_list_title));
        }
        return titles;
    }

    @Test
    public void articleHomeShowsCategoriesAndTheListOfThePickedOne() {
        int aid = newUser("mama");
        newPost(aid, 1, "孕期饮食");
        newPost(aid, 2, "宝宝辅食");
        HomeFragment1 home = new HomeFragment1();
        host(0, home);
        TabLayout tabs = home.getView().findViewById(R.id.list_tab);
        RecyclerView list = home.getView().findViewById(R.id.content_list);
        // Waits for both server answers: 12 categories and the 2 seeded articles.
        waitUntil("the categories and articles", () -> tabs.getTabCount() == 12 && list.getAdapter().getItemCount() == 2);
        assertEquals("热门推荐", tabs.getTabAt(0).getText().toString());
        assertEquals("孕育", tabs.getTabAt(1).getText().toString());
        // The newer post comes first, though it was created second.
        assertEquals(Arrays.asList("宝宝辅食", "孕期饮食"), titles(list));

        tabs.getTabAt(1).select();
        // Tab 1 shows only the category 1 post.
        waitUntil("the 孕育 articles", () -> titles(list).equals(Arrays.asList("孕期饮食")));

        click(home.getView().findViewById(R.id.add_more));
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        GridView grid = (GridView) more.getContentView();
        assertEquals(12, grid.getCount());
        assertEquals("养萌娃", grid.getAdapter().getItem(2));
        // Position 2 picks the category the 宝宝辅食 post was filed under; the click closes the popup
        // and reloads the list.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        assertFalse(more.isShowing());
        waitUntil("the 养萌娃 articles", () -> titles(list).equals(Arrays.asList("宝宝辅食")));
    }

    @Test
    public void articleListPagesOnPullUpAndStartsOverOnPullDown() throws Exception {
        int aid = newUser("mama");
        // Twelve posts in one category, two more than the first page holds.
        for (int i = 1; i <= 12; i++) {
            newPost(aid, 3, "第" + i + "篇");
        }
        HomeFragment1 home = new HomeFragment1();
        host(0, home);
        RecyclerView list = home.getView().findViewById(R.id.content_list);
        SwipyRefreshLayout refresh = home.getView().findViewById(R.id.swipe_refresh);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("第12篇", titles(list).get(0));
        // A pull from the bottom appends page two; the oldest post ends up last, at index 11.
        pull(refresh, SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("第1篇", titles(list).get(11));
        // A pull from the top drops the later pages and reloads page one.
        pull(refresh, SwipyRefreshLayoutDirection.TOP);
        waitUntil("the first page again", () -> list.getAdapter().getItemCount() == 10);
        assertEquals("第12篇", titles(list).get(0));
    }

    @Test
    public void moneyTabLoadsTheUsersPageAndAnswersItsBridge() throws Exception {
        MoneyFragment money = new MoneyFragment();
        host(3, money);
        WebView web = money.getView().findViewById(R.id.wv_money);
        // Before sign-in the page URL ends with an empty uid.
        assertEquals(HttpUtil.moneyUrl + "/uid/", shadowOf(web).getLastLoadedUrl());
        int uid = newUser("earner");
        call("Account/updateInfo", "id", uid + "", "nick", "小豆", "note", "");
        signIn(uid);
        // Coming back to tab 3 after sign-in reloads the page with the uid.
        pager.setCurrentItem(3);
        idle();
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(HttpUtil.moneyUrl + "/uid/" + uid, url);
        // The server's page for this uid carries the nick set above.
        assertTrue(fetch(url).contains("小豆"));

        Object bridge = shadowOf(web).getJavascriptInterface("mychange");
        // The bridge's changeTab moves the launcher's pager to the given index.
        js(bridge, "changeTab", "1", "");
        assertEquals(1, pager.getCurrentItem());
        // openWebH5 takes a path relative to the server base and opens it in the in-app browser
        // with the given title.
        js(bridge, "openWebH5", "/index/Money/index/uid/" + uid, "积分明细");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://203.0.113.10/index.php?s=/index/Money/index/uid/" + uid, page.getStringExtra("url"));
        assertEquals("积分明细", page.getStringExtra("title"));

        // a link to another site leaves this WebView (and its bridge) for the browser; the app's own pages stay
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The app's own pages return false and load in this WebView; an outside link returns true
        // and is sent out as ACTION_VIEW.
        assertFalse(client.shouldOverrideUrlLoading(web, HttpUtil.myUrl + "/uid/" + uid));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://example.org/prize.html"));
        Intent away = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, away.getAction());
        assertEquals("http://example.org/prize.html", away.getDataString());
    }

    @Test
    public void myTabOpensThePostScreenInsteadOfTheLauncher() {
        // Hosting MyFragment at tab 2 closes the launcher and starts the post screen.
        host(2, new MyFragment());
        assertTrue(main.isFinishing());
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(ReleaseQuanActivity.class.getName(), post.getComponent().getClassName());
        ReleaseQuanActivity release = start(ReleaseQuanActivity.class, post);
        TextView circle = release.findViewById(R.id.select_quan);
        // Waits for the circle list to arrive and show its first name.
        waitUntil("the circles", () -> "孕育".equals(circle.getText().toString()));
    }
}
