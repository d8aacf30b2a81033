/*
 * Exercises the circle tab of the main screen. The circle shown comes from a home-grid broadcast,
 * the picker dialog or the saved order. The tab loads a newest list, a hot list or a points
 * ranking, each in pages of 10 extended by pull-up. openCircleTab sets main and quan and must run
 * before the view helpers, which all search inside the second fragment's view. The second argument
 * of newPost is the circle id: 1 shows as 孕育, 2 as 养萌娃 and 3 as 看世界.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallelor.modou.activity.LoginActivity;
import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.MyHomeInfoActivity;
import com.jallelor.modou.activity.QuanDetailActivity;
import com.jallelor.modou.adapter.HotAdapter;
import com.jallelor.modou.adapter.JFListAdapter;
import com.jallelor.modou.util.PrefsHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The circle tab (QuanFragment): the circle picked by the home grid or the picker, its three lists, paging, rows. */
public class QuanTest extends AppTest {
    private MainActivity main;
    private View quan;

    private void openCircleTab() {
        main = start(MainActivity.class);
        // The circle tab is the second fragment of the main screen.
        quan = main.getSupportFragmentManager().getFragments().get(1).getView();
        // Three tabs appear only after the first load, so this wait marks the tab as ready.
        waitUntil("the circle tab's first load", () -> tabs().getTabCount() == 3);
    }

    private TabLayout tabs() {
        return quan.findViewById(R.id.list_tab);
    }

    private RecyclerView list() {
        return quan.findViewById(R.id.content_list);
    }

    private String circle() {
        return ((TextView) quan.findViewById(R.id.select_quan)).getText().toString();
    }

    private View row(int i) {
        return row(list(), i);
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private void selectTab(int i) {
        // Selects tab i by clicking its view inside the tab strip, as a tap would.
        click(((ViewGroup) tabs().getChildAt(0)).getChildAt(i));
    }

    /** The end of a pull on the list: the swipe layout reports its direction to the app's listener. */
    private void pull(SwipyRefreshLayoutDirection direction) {
        pull((SwipyRefreshLayout) quan.findViewById(R.id.swipe_refresh), direction);
    }

    private Intent nextStarted() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeGridCircleShowsItsPostsAndThePickerSwitchesCircle() {
        int ann = newUser("ann");
        int first = newPost(ann, 2, "萌娃一");
        newPost(ann, 3, "世界一");
        newPost(ann, 3, "世界二");
        openCircleTab();
        // the home grid's third circle (position 2)
        main.sendBroadcast(new Intent("com.example.mychangetab").putExtra("tabindex", "1").putExtra("position", "2"));
        waitUntil("看世界's posts", () -> circle().equals("看世界") && list().getAdapter().getItemCount() == 2);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        // Newest posts come first, so 世界二 leads.
        assertEquals(Arrays.asList("世界二", "世界一"), texts(R.id.content_list_title));

        Dialog picker = dialogOpenedBy(quan.findViewById(R.id.select_quan));
        ListView circles = (ListView) find(picker.getWindow().getDecorView(), null);
        // Item 1 of the picker is 养萌娃; clicking it switches the circle and closes the dialog.
        assertEquals("养萌娃", circles.getAdapter().getItem(1));
        circles.performItemClick(circles.getAdapter().getView(1, null, circles), 1, 1);
        waitUntil("养萌娃's posts", () -> circle().equals("养萌娃") && texts(R.id.content_list_title).equals(Arrays.asList("萌娃一")));
        assertFalse(picker.isShowing());

        // A row click while signed out goes to login; once signed in, the same click opens the
        // post with its tid and author id as strings.
        click(row(0));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        signIn(ann);
        click(row(0));
        Intent detail = nextStarted();
        assertEquals(QuanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first + "", detail.getStringExtra("tid"));
        assertEquals(ann + "", detail.getStringExtra("aid"));
    }

    @Test
    public void everyTabAppendsTheNextPageOnPullUp() throws Exception {
        int[] users = new int[12];
        // Twelve posts in circle 1 fill one page of 10 plus 2 more, and the circle 2 post must
        // stay out of these lists. users[11] gets points through index/addScore so it heads the
        // ranking.
        int[] posts = new int[12];
        for (int i = 0; i < 12; i++) {
            users[i] = newUser("u" + i);
            posts[i] = newPost(users[0], 1, "帖" + i);
        }
        newPost(users[0], 2, "别的圈子");
        call("index/addScore", "aid", users[11] + "", "scoreType", "5");
        signIn(users[0]);
        openCircleTab();
        // Signed in with no saved order, the tab opens on 孕育.
        assertEquals("孕育", circle());
        waitUntil("the first page", () -> list().getAdapter().getItemCount() == 10);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the second page", () -> list().getAdapter().getItemCount() == 12);
        List<String> expected = new ArrayList<>();
        // Newest first, so the expected titles run from 帖11 down to 帖0.
        for (int i = 11; i >= 0; i--) {
            expected.add("帖" + i);
        }
        assertEquals(expected, texts(R.id.content_list_title));
        pull(SwipyRefreshLayoutDirection.TOP);
        waitUntil("the first page again", () -> list().getAdapter().getItemCount() == 10);

        selectTab(1); // 热门
        // The hot list uses HotAdapter, so the wait also checks the adapter type, which keeps it
        // from counting the previous tab's rows.
        waitUntil("the hot list", () -> list().getAdapter().getItemCount() == 10
                && list().getAdapter() instanceof HotAdapter);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the hot list's second page", () -> list().getAdapter().getItemCount() == 12);
        // Twelve distinct titles show that page two appended new posts rather than repeating the
        // first page.
        assertEquals(12, new HashSet<>(texts(R.id.content_list_title)).size());
        // The hot list's last row here is posts[0].
        click(row(11));
        Intent detail = nextStarted();
        assertEquals(QuanDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(posts[0] + "", detail.getStringExtra("tid"));

        selectTab(2); // 达人
        // The ranking uses JFListAdapter, checked for the same reason as the hot list.
        waitUntil("the ranking", () -> list().getAdapter().getItemCount() == 10
                && list().getAdapter() instanceof JFListAdapter);
        assertEquals("u11", texts(R.id.agent_name_tv).get(0));
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the ranking's second page", () -> list().getAdapter().getItemCount() == 12);
        // Row index 10 shows rank 11 and is u9; clicking a ranking row opens that user's home
        // page.
        assertEquals("11", ((TextView) row(10).findViewById(R.id.sort_tv)).getText().toString());
        assertEquals("u9", texts(R.id.agent_name_tv).get(10));
        click(row(10));
        Intent home = nextStarted();
        assertEquals(MyHomeInfoActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(users[9] + "", home.getStringExtra("aid"));
    }

    @Test
    public void aFailedPageStopsTheSpinnerAndIsAskedAgain() {
        int ann = newUser("ann");
        for (int i = 0; i < 12; i++) {
            newPost(ann, 1, "帖" + i);
        }
        openCircleTab();
        waitUntil("the first page", () -> list().getAdapter().getItemCount() == 10);
        settle();
        SwipyRefreshLayout refresh = quan.findViewById(R.id.swipe_refresh);
        offline(true);
        // Offline, the pull-up fails and must still stop the spinner. Back online, the same pull
        // must fetch page two, not skip it, so the oldest post 帖0 ends the list.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the failed page's end", () -> !refresh.isRefreshing());
        offline(false);
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        waitUntil("the second page", () -> list().getAdapter().getItemCount() == 12);
        assertEquals("帖0", texts(R.id.content_list_title).get(11));
    }

    @Test
    public void aSignedInUsersCircleOrderDecidesThePositionAndThePicker() {
        int ann = newUser("ann");
        newPost(ann, 1, "孕育的帖");
        signIn(ann);
        // The saved order lists only ids 3 and 1, and grid_positon 1 picks the second of them, 孕育.
        // The picker then offers just these two circles, with 看世界 first.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "ttsort", "3,1");
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "grid_positon", "1");
        openCircleTab();
        assertEquals("孕育", circle());
        assertEquals(Arrays.asList("孕育的帖"), texts(R.id.content_list_title));
        ListView circles = (ListView) find(dialogOpenedBy(quan.findViewById(R.id.select_quan)).getWindow().getDecorView(), null);
        assertEquals(2, circles.getAdapter().getCount());
        assertEquals("看世界", circles.getAdapter().getItem(0));
    }
}
