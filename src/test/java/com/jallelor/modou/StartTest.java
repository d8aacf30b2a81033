/*
 * Runs MainActivity against a server and checks its tabs and the home tab. One test waits for the
 * home tab's banner and circle-grid adapters, prints the banner page count, the first grid page's
 * circle names and the recommended post titles, and requires at least one banner page and one
 * circle. The other sends the two tab-change broadcast actions and checks which pager page is
 * shown and the position stored in PrefsHelper.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.util.PrefsHelper;

import org.junit.Test;

/** The launcher: five tabs, the home tab's data, the tab-change broadcasts. README's start command runs it. */
public class StartTest extends AppTest {

    /**
     * Returns true to AppTest's usesGivenServer hook for every test in this class.
     */
    @Override
    protected boolean usesGivenServer() {
        return true;
    }

    @Test
    public void launcherShowsTheHomeTabWithItsData() {
        MainActivity main = start(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        assertEquals(5, tabs.getTabCount());
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        RecyclerView posts = home.findViewById(R.id.content_list);
        ViewPager grid = home.findViewById(R.id.viewpager);
        ViewPager banner = home.findViewById(R.id.First_vPager);
        waitUntil("the home data", () -> grid.getAdapter() != null && banner.getAdapter() != null);
        GridView firstPage = (GridView) grid.getChildAt(0);
        // The printed summary is also the failure message of the final assert.
        StringBuilder shown = new StringBuilder("banner pages: " + banner.getAdapter().getCount() + "\ncircles:");
        for (int i = 0; i < firstPage.getCount(); i++) {
            shown.append(' ').append(text(firstPage.getAdapter().getView(i, null, firstPage), R.id.gvitem_tv));
        }
        shown.append("\nrecommended posts:");
        for (int i = 0; i < posts.getAdapter().getItemCount(); i++) {
            shown.append(' ').append(text(row(posts, i), R.id.content_list_title));
        }
        System.out.println(shown);
        assertTrue(shown.toString(), banner.getAdapter().getCount() > 0 && firstPage.getCount() > 0);
    }

    @Test
    public void tabBroadcastsSwitchTabs() {
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.main_pager);
        // Both extras are sent as strings: tabindex "1" selects pager page 1, and position "3" is
        // stored under "grid_positon".
        Intent toCircle = new Intent("com.example.mychangetab");
        toCircle.putExtra("tabindex", "1");
        toCircle.putExtra("position", "3");
        main.sendBroadcast(toCircle);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("3", PrefsHelper.getString(main, "grid_positon"));
        // This second action carries only a position, and its value, 4, becomes the pager page.
        main.sendBroadcast(new Intent("com.magiclon.mychangetab").putExtra("position", "4"));
        idle();
        assertEquals(4, pager.getCurrentItem());
    }
}
