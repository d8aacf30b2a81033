/*
 * Drives the launcher's first tab against the stub server. Posts are seeded through the server,
 * MainActivity is started, and openHome waits until the circle grid's adapter is set; the tests
 * then read the banner, grid pages, page dots and post list. Paging is exercised by calling the
 * swipe layout's listener directly and waiting for the adapter count to change, with offline
 * toggled to force a failed page. Other tests follow the intents that the home entries start, and
 * the update flow from a published app version through the dialog to DownloadService writing the
 * file.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallelor.modou.activity.HotListActivity;
import com.jallelor.modou.activity.JFListActivity;
import com.jallelor.modou.activity.LoginActivity;
import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.QuanDetailActivity;
import com.jallelor.modou.activity.QuanSortListActivity;
import com.jallelor.modou.adapter.TypeGridAdapter;
import com.jallelor.modou.http.ContentListResult.DataBean.TietypeBean;
import com.jallelor.modou.update.DownloadService;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The home tab (HomeFragment in the launcher): banner, circle grid, recommended posts, its entries, the update. */
public class HomeTest extends AppTest {
    /**
     * Set by openHome, which every test calls before reading these fields.
     */
    private MainActivity main;
    /**
     * Root view of the launcher's first fragment.
     */
    private View home;

    @Test
    public void homeShowsBannerGridAndPostsAndPages() {
        int ann = newUser("ann");
        // Types cycle through i % 11 + 1: i from 1 to 10 gives 2 to 11, i = 11 gives 1, and i = 12
        // gives 2, the circle expected on the newest post.
        for (int i = 1; i <= 12; i++) {
            newPost(ann, i % 11 + 1, "帖子" + i);
        }
        openHome();
        ViewPager banner = home.findViewById(R.id.First_vPager);
        assertEquals(3, banner.getAdapter().getCount());
        int shownPage = banner.getCurrentItem();
        // After 3100 ms the banner has moved on exactly one page; % 3 covers the wrap from the
        // last page back to the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals("the banner turns by itself", (shownPage + 1) % 3, banner.getCurrentItem());
        // Twelve circle entries at ten per page fill two grid pages, with ten labels on the first
        // and two on the second.
        assertEquals(2, grid().getAdapter().getCount());
        assertArrayEquals(new String[]{"孕育", "养萌娃", "看世界", "美容护肤", "本地生活", "贴图问", "情感说", "影视文艺",
                "职场人生", "投资理财"}, homeGridLabels(main, 0));
        assertArrayEquals(new String[]{"房产", "设置"}, homeGridLabels(main, 1));
        // a dot a grid page, the shown page's dot selected
        ViewGroup dots = home.findViewById(R.id.ll_dot);
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.dot_selected, dot(dots, 0));
        // Switching the grid page must move the selected dot with it.
        grid().setCurrentItem(1);
        assertEquals(R.drawable.dot_normal, dot(dots, 0));
        assertEquals(R.drawable.dot_selected, dot(dots, 1));
        RecyclerView posts = home.findViewById(R.id.content_list);
        // The first page holds ten posts, newest first, so the twelfth post is on top and its
        // author and circle name show in the row.
        assertEquals(10, posts.getAdapter().getItemCount());
        assertEquals("帖子12", text(posts, 0, R.id.content_list_title));
        assertEquals("ann", text(posts, 0, R.id.nick));
        assertEquals("养萌娃", text(posts, 0, R.id.tpname));

        // Pulling up loads the next page, the two oldest posts, giving 12 rows with the first post
        // last.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the next page", () -> posts.getAdapter().getItemCount() == 12);
        assertEquals("帖子3", text(posts, 9, R.id.content_list_title));
        assertEquals("帖子1", text(posts, 11, R.id.content_list_title));
        // A further pull finds no more posts, so the spinner stops and the count stays at 12.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("past the end", () -> !((SwipyRefreshLayout) home.findViewById(R.id.swipe_refresh)).isRefreshing());
        assertEquals(12, posts.getAdapter().getItemCount());

        // A refresh from the top replaces the list with the first page again, now led by the new
        // post.
        newPost(ann, 1, "新帖");
        pull(SwipyRefreshLayoutDirection.TOP);
        waitUntil("the first page again", () -> posts.getAdapter().getItemCount() == 10);
        assertEquals("新帖", text(posts, 0, R.id.content_list_title));
        // No newer version is published in this test, so no update is offered.
        assertNull("no update dialog without a newer version", updateDialog());
    }

    @Test
    public void gridSettingsEntryShowsInACellAPlaceholderLeft() {
        // The placeholder has an empty name, and the settings cell uses the same string for its
        // name and its icon.
        TietypeBean placeholder = new TietypeBean();
        placeholder.setTpid(9999);
        placeholder.setTpname("");
        TietypeBean settings = new TietypeBean();
        settings.setTpname("设置");
        settings.setTicon("设置");
        TypeGridAdapter page = new TypeGridAdapter(new ArrayList<>(Arrays.asList(placeholder, settings)), RuntimeEnvironment.getApplication(), 0, 10);
        // The placeholder's label is hidden.
        View cell = page.getView(0, null, null);
        assertEquals(View.GONE, cell.findViewById(R.id.gvitem_tv).getVisibility());
        // The placeholder's view is passed back as convertView, so the settings cell must turn
        // back on the views the placeholder hid.
        cell = page.getView(1, cell, null);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.gvitem_imgv).getVisibility());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.gvitem_tv).getVisibility());
        assertEquals("设置", ((TextView) cell.findViewById(R.id.gvitem_tv)).getText() + "");
    }

    @Test
    public void aFailedPageIsAskedAgainAndTheHomeTabStartsOverFromTheFirstPage() {
        int ann = newUser("ann");
        for (int i = 1; i <= 12; i++) {
            newPost(ann, 1, "帖子" + i);
        }
        openHome();
        settle();
        RecyclerView posts = home.findViewById(R.id.content_list);
        SwipyRefreshLayout refresh = home.findViewById(R.id.swipe_refresh);
        // Offline only for this pull, so its request fails.
        offline(true);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the failed page's end", () -> !refresh.isRefreshing());
        offline(false);
        // The retry brings the second page and not a third, so the failed page was not counted.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the second page", () -> posts.getAdapter().getItemCount() == 12);
        assertEquals("帖子1", text(posts, 11, R.id.content_list_title));

        // selecting the home tab again reloads it from the first page
        ViewPager tabs = main.findViewById(R.id.main_pager);
        // Leaving the home tab and coming back; after settle the list holds ten rows again, newest
        // first.
        tabs.setCurrentItem(1);
        tabs.setCurrentItem(0);
        settle();
        assertEquals(10, posts.getAdapter().getItemCount());
        assertEquals("帖子12", text(posts, 0, R.id.content_list_title));
    }

    @Test
    public void aCircleOrderNamingNoCurrentCircleShowsThemAll() {
        signIn(newUser("ann"));
        // A circle order pref that names no current circle; the grid still shows every circle, as
        // it does without the pref.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "ttsort", "77");
        openHome();
        assertEquals(10, homeGridLabels(main, 0).length);
        assertArrayEquals(new String[]{"房产", "设置"}, homeGridLabels(main, 1));
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        int ann = newUser("ann");
        int tid = newPost(ann, 2, "一个帖子");
        openHome();
        RecyclerView posts = home.findViewById(R.id.content_list);
        // Page 1, position 1 is the settings cell. While signed out it leads to login, and so does
        // tapping a post.
        clickHomeGrid(main, 1, 1);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        clickRow(posts, 0);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // The hot list and the ranking entries open without a sign-in check; the ranking gets its
        // title through the title_tv extra.
        click(home.findViewById(R.id.hot_select));
        assertEquals(HotListActivity.class.getName(), next().getComponent().getClassName());
        click(home.findViewById(R.id.da_ren_bang));
        Intent jf = next();
        assertEquals(JFListActivity.class.getName(), jf.getComponent().getClassName());
        assertEquals("达人榜", jf.getStringExtra("title_tv"));

        signIn(ann);
        // Once signed in, tapping a post opens its detail with the post's tid and author aid as
        // string extras.
        clickRow(posts, 0);
        Intent detail = next();
        assertEquals(QuanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tid + "", detail.getStringExtra("tid"));
        assertEquals(ann + "", detail.getStringExtra("aid"));
        clickHomeGrid(main, 1, 1);
        assertEquals(QuanSortListActivity.class.getName(), next().getComponent().getClassName());

        // Page 1, position 0 is a circle cell. It switches the launcher to its second tab and
        // stores 10, its index across the grid (1 page × 10 + 0).
        clickHomeGrid(main, 1, 0);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals("10", PrefsHelper.getString(main, "grid_positon"));
    }

    @Test
    public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        // Publishes version 2, so the app's update check finds a newer version.
        server.publishApp(2, "modou.apk");
        openHome();
        waitUntil("the update dialog", () -> updateDialog() != null);
        Dialog dialog = updateDialog();
        // Accepting closes the dialog and starts DownloadService with the URL the app saved under
        // APKURL.
        click(dialog.findViewById(R.id.draft_ok));
        assertFalse(dialog.isShowing());
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        String url = PrefsHelper.getString(main, "APKURL");
        assertEquals(url, download.getStringExtra("download_url"));

        // Robolectric records started services without running them, so the service is built and
        // given the command by hand.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "modou.apk");
        // The expected bytes are fetched through the stub server acting as a proxy, since the
        // update URL names another host.
        byte[] served = served(url);
        // Waits until the file reaches the served length, then compares the full contents.
        waitUntil("the downloaded file", () -> apk.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aPutOffUpdateIsNotOfferedAgainOnTheNextLoad() {
        server.publishApp(2, "modou.apk");
        openHome();
        waitUntil("the update dialog", () -> updateDialog() != null);
        try {
            // Cancelling puts the update off; a later refresh must not bring the dialog back.
            click(updateDialog().findViewById(R.id.draft_cancel));
            assertNull(updateDialog());
            pull(SwipyRefreshLayoutDirection.TOP);
            settle();
            assertNull("the put-off update is not offered again", updateDialog());
        } finally {
            HttpUtil.updateSkipped = false; // the app's run ends with the test
        }
    }

    /**
     * The grid adapter is only set once the home data has arrived, so this waits for the first
     * load.
     */
    private void openHome() {
        main = start(MainActivity.class);
        home = main.getSupportFragmentManager().getFragments().get(0).getView();
        waitUntil("the home data", () -> grid().getAdapter() != null);
    }

    private ViewPager grid() {
        return home.findViewById(R.id.viewpager);
    }

    private static int dot(ViewGroup dots, int page) {
        // The resource the dot's background was created from tells selected from normal.
        return shadowOf(dots.getChildAt(page).findViewById(R.id.v_dot).getBackground()).getCreatedFromResId();
    }

    private static String text(RecyclerView list, int position, int view) {
        return ((TextView) row(list, position).findViewById(view)).getText() + "";
    }

    private static void clickRow(RecyclerView list, int position) {
        click(row(list, position));
    }

    /** Pulls the post list as SwipyRefreshLayout does: its listener gets the direction. */
    private void pull(SwipyRefreshLayoutDirection direction) {
        // The idle runs whatever the listener posted; the server's answer still needs waitUntil or
        // settle.
        pull((SwipyRefreshLayout) home.findViewById(R.id.swipe_refresh), direction);
        idle();
    }

    private Intent next() {
        // Started intents are taken in order, so each call checks the next screen opened.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("a screen opened", intent);
        return intent;
    }

    private static Dialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The update dialog is picked out among the shown dialogs by its OK button; null when
            // none is showing.
            if (dialog.isShowing() && dialog.findViewById(R.id.draft_ok) != null) {
                return dialog;
            }
        }
        return null;
    }

    private byte[] served(String url) throws Exception {
        // The stub server is used as an HTTP proxy here, the route the update URL needs to reach
        // it.
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        try (InputStream in = new URL(url).openConnection(proxy).getInputStream()) {
            return in.readAllBytes();
        }
    }
}
