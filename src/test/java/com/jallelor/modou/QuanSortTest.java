/*
 * Checks the circle ordering screen end to end. The order is shown from the saved ttsort or the
 * starting list, and each row is moved with its up and down buttons. Saving writes the order to
 * both the member record and local prefs, and the home grid takes it up when the screen returns
 * RESULT_OK. ttsort is a comma list of circle ids in display order, and a circle left out of it is
 * shown, and then saved, at the end.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.QuanSortListActivity;
import com.jallelor.modou.util.PrefsHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Circle order: the sort screen (opened from the home grid's 设置) moves circles, saves, and the grid follows. */
public class QuanSortTest extends AppTest {
    /**
     * The order after the first test's two moves, which the screen must also show when it is
     * opened again.
     */
    private static final String[] SAVED = {"养萌娃", "孕育", "看世界", "美容护肤", "本地生活", "贴图问", "情感说", "影视文艺",
            "职场人生", "房产", "投资理财"};

    @Test
    public void savedOrderRearrangesTheHomeGrid() {
        int me = newUser("me");
        signIn(me);
        MainActivity main = start(MainActivity.class);
        ViewPager grid = main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.viewpager);
        waitUntil("the home grid", () -> grid.getAdapter() != null);
        // Page 1, cell 1 of the home grid is the 设置 entry, as the labels checked further down
        // show; clicking it starts the sort screen.
        clickHomeGrid(main, 1, 1);
        Intent open = shadowOf(main).getNextStartedActivity();
        QuanSortListActivity sort = start(QuanSortListActivity.class, open);
        RecyclerView rows = sort.findViewById(R.id.content_list);
        waitUntil("the circles", () -> rows.getAdapter().getItemCount() == 11);
        assertArrayEquals(new String[]{"孕育", "养萌娃", "看世界", "美容护肤", "本地生活", "贴图问", "情感说", "影视文艺",
                "职场人生", "投资理财", "房产"}, names(rows));
        // The first row has no up button and the last no down button, so no move can fall off
        // either end.
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.move_up).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 5).findViewById(R.id.move_up).getVisibility());
        assertEquals(View.VISIBLE, row(rows, 5).findViewById(R.id.move_down).getVisibility());
        assertEquals(View.GONE, row(rows, 10).findViewById(R.id.move_down).getVisibility());

        // Moving row 0 down and row 10 up swaps the first two and the last two circles, which
        // gives SAVED.
        click(row(rows, 0).findViewById(R.id.move_down));
        click(row(rows, 10).findViewById(R.id.move_up));
        assertArrayEquals(SAVED, names(rows));
        click(sort.findViewById(R.id.submit_tv));
        waitUntil("the saved order", sort::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        // 养萌娃 is id 2, 孕育 id 1, 房产 id 11 and 投资理财 id 10, so SAVED as ids reads 2,1,3…9,11,10.
        String ttsort = "2,1,3,4,5,6,7,8,9,11,10";
        assertEquals(ttsort, call("Account/getMemberInfo", "id", me + "").getJSONObject("data").getString("ttsort"));
        assertEquals(ttsort, PrefsHelper.getString(main, "ttsort"));

        // The grid rebuilds only after the result is handed back: 10 cells on page 0, then the
        // eleventh circle and 设置 on page 1.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        waitUntil("the home grid in the saved order", () -> "养萌娃".equals(homeGridLabels(main, 0)[0]));
        assertArrayEquals(new String[]{"养萌娃", "孕育", "看世界", "美容护肤", "本地生活", "贴图问", "情感说", "影视文艺",
                "职场人生", "房产"}, homeGridLabels(main, 0));
        assertArrayEquals(new String[]{"投资理财", "设置"}, homeGridLabels(main, 1));

        // opened again it shows the saved order; leaving by back saves nothing
        QuanSortListActivity again = start(QuanSortListActivity.class);
        RecyclerView rowsAgain = again.findViewById(R.id.content_list);
        waitUntil("the circles again", () -> rowsAgain.getAdapter().getItemCount() == 11);
        assertArrayEquals(SAVED, names(rowsAgain));
        click(row(rowsAgain, 0).findViewById(R.id.move_down));
        click(again.findViewById(R.id.back_iv));
        assertTrue(again.isFinishing());
        // Leaving by back gives RESULT_CANCELED and leaves the server's ttsort unchanged, even
        // though a row was moved.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(ttsort, call("Account/getMemberInfo", "id", me + "").getJSONObject("data").getString("ttsort"));
    }

    @Test
    public void aCircleMissingFromTheSavedOrderFollowsIt() {
        int me = newUser("me");
        signIn(me);
        // The saved list has ten ids and leaves out 11, 房产; the screen puts that circle last, and
        // a save then writes 11 as the final id.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "ttsort", "2,1,3,4,5,6,7,8,9,10");
        QuanSortListActivity sort = start(QuanSortListActivity.class);
        RecyclerView rows = sort.findViewById(R.id.content_list);
        waitUntil("the circles", () -> rows.getAdapter().getItemCount() == 11);
        assertArrayEquals(new String[]{"养萌娃", "孕育", "看世界", "美容护肤", "本地生活", "贴图问", "情感说", "影视文艺",
                "职场人生", "投资理财", "房产"}, names(rows));
        click(sort.findViewById(R.id.submit_tv));
        waitUntil("the saved order", sort::isFinishing);
        assertEquals("2,1,3,4,5,6,7,8,9,10,11", call("Account/getMemberInfo", "id", me + "").getJSONObject("data").getString("ttsort"));
    }

    private static String[] names(RecyclerView rows) {
        // Reads each row's circle name in adapter order.
        String[] names = new String[rows.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) row(rows, i).findViewById(R.id.quan_name)).getText() + "";
        }
        return names;
    }
}
