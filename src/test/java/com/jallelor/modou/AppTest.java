/*
 * Base for the app's Robolectric tests. Before each test it starts a stub ModouServer, or takes
 * the run's given server when a subclass opts in, writes its address into the modou.server
 * property and re-runs HttpUtil.init so the app's clients pick it up. Subclasses open screens with
 * start, which records each controller so stopServer can pause, stop and destroy them before the
 * server goes down. The app's answers reach it through the paused main looper, so waitUntil and
 * settle keep idling that looper until a condition holds. Meanwhile call, newUser and newPost talk
 * to the server directly to seed data.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import modou.server.ModouServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against a fresh stub server on this machine, reached through the app's
 * own server setting (modou.server). Activities started here are destroyed after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** A server given to the run (README's start command); StartTest uses it instead of its own. */
    private static final String GIVEN_SERVER = System.getProperty("modou.server");
    /**
     * Null when the given server is used, so stopServer then has nothing to stop.
     */
    protected ModouServer server;
    /**
     * The host:port the app is told to use, kept so offline(false) can restore it after a cut-off.
     */
    private String address;
    /**
     * Every controller built by start, in start order, torn down together after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        // The stub server is skipped only when the property was set for the JVM and the subclass
        // overrides usesGivenServer to return true.
        if (GIVEN_SERVER != null && usesGivenServer()) {
            address = GIVEN_SERVER;
            return;
        }
        // The address is built from server.port(), not from the argument passed to start.
        server = ModouServer.start(0);
        address = "127.0.0.1:" + server.port();
        // The app reads its server from this system property, so it must be set before
        // HttpUtil.init below.
        System.setProperty("modou.server", address);
        // in place before a screen is built: ReleaseQuanActivity makes its okhttp client (which keeps the proxy
        // setting of that moment) before onCreate
        HttpUtil.init();
    }

    /** Cuts the app off its server (off: its requests fail as on a lost network) or joins it again. */
    protected void offline(boolean off) {
        // Both directions re-run HttpUtil.init, because the app's clients take the property when
        // they are built, not per request.
        System.setProperty("modou.server", off ? "127.0.0.1:1" : address);
        HttpUtil.init();
    }

    /**
     * By default a test class gets its own fresh server even when the run names one.
     */
    protected boolean usesGivenServer() {
        return false;
    }

    @After
    public void stopServer() {
        // A controller whose activity the app already finished may throw on the way down; that is
        // tolerated so the remaining controllers and the server still get torn down.
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        // Null when the given server was used.
        if (server != null) {
            server.stop();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, resume and visible, so the screen's first requests are
        // already sent by the time idle runs.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // One idle pass only runs what is already posted; answers still on the network need
        // waitUntil or settle afterwards.
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        // An explicit intent to the activity class with no extras.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void idle() {
        // Runs every task due now on the paused main looper; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until check holds: the server's answers arrive through it. */
    protected static void waitUntil(String what, BooleanSupplier check) {
        // Ten-second deadline. The check runs before the deadline test, so a condition met on the
        // last pass still succeeds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (check.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A short sleep gives the app's network threads time between passes without
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(View view) {
        // performClick runs the listener synchronously; idle then runs whatever the listener
        // posted.
        view.performClick();
        idle();
    }

    /** Taps view once the app's requests are answered (no loading dialog is still to come) and returns the dialog it opens. */
    protected static Dialog dialogOpenedBy(View view) {
        // Settling first keeps a loading dialog from an earlier request from appearing after the
        // tap and becoming the latest dialog instead.
        settle();
        click(view);
        return ShadowDialog.getLatestDialog();
    }

    /** Calls the stub server as the app does, e.g. call("Account/register", "username", "a", ...). */
    protected JSONObject call(String action, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            // The params are name/value pairs, so an odd count throws on params[i + 1]. For
            // example ("username", "a", "phone", "") gives username=a&phone=.
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            // NO_PROXY keeps this call direct to address, whatever proxy the JVM is set up with.
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address
                    + "/index.php?s=/index/" + action).openConnection(java.net.Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw an IOException, which is turned into an
            // AssertionError like every other IO failure.
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                // The reply is decoded as UTF-8, matching the encoding of the request body.
                return JSON.parseObject(bytes.toString(StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user through the server and returns the id. */
    protected int newUser(String name) {
        // Every user gets the same password and an empty phone. The id is read from the reply's
        // data object, so a reply without data fails with a NullPointerException.
        return call("Account/register", "username", name, "phone", "", "password", "123456")
                .getJSONObject("data").getIntValue("id");
    }

    /** The app's signed-in state: the uid pref, as LoginActivity sets it. */
    protected static void signIn(int uid) {
        // Stored as a decimal string. Only the pref is written; no login request reaches the
        // server.
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "uid", uid + "");
    }

    /**
     * Posts as user aid in circle type; the content is the title plus a fixed suffix, and the
     * result is the reply's data.tid.
     */
    protected int newPost(int aid, int type, String title) {
        return call("Tie/addTiez", "aid", aid + "", "title", title, "content", title + " 内容", "type", type + "")
                .getJSONObject("data").getIntValue("tid");
    }

    /** Row position of list as the adapter makes and binds it (its texts and buttons live). */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        // Unchecked cast: the adapter's holder type is treated as a plain ViewHolder.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // A fresh holder is made on each call instead of reading the RecyclerView's children, so
        // rows exist even when nothing has been laid out. Clicks on it reach the listeners bound
        // here.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text that view id inside parent shows. */
    protected static String text(View parent, int id) {
        // Throws ClassCastException if id is not a TextView, and NullPointerException if no such
        // view is under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The user's pull on a list (TOP: refresh, BOTTOM: the next page): its refresh listener hears it, as from the gesture. */
    protected static void pull(SwipyRefreshLayout layout, SwipyRefreshLayoutDirection direction) {
        // Turning the spinner on first, as the gesture does, lets tests wait for the app to turn
        // it off again when the load ends or fails.
        layout.setRefreshing(true);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh(direction);
    }

    /** The text of a page on the app's server hosts, fetched as the app's WebView or DownloadService would. */
    protected static String fetch(String url) {
        // A plain connection using the JVM's default proxy settings; the whole body is read as
        // UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until every xUtils request the app made has been answered and handled. */
    protected static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool;
        try {
            // The xUtils request pool is a private static field; its executor lets settle count
            // the requests that are queued or running.
            java.lang.reflect.Field f = org.xutils.http.HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
            f.setAccessible(true);
            pool = ((org.xutils.common.task.PriorityExecutor) f.get(null)).getThreadPoolExecutor();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil("the app's requests", () -> {
            // Requests are still busy, so try again on the next waitUntil pass.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
            idle(); // the answers handed to the main looper, which may send more requests
            try {
                Thread.sleep(20); // past the moment a pool thread has taken a request but not yet counts as active
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
            // Done only when the pool is still empty after the answers were handled, so requests
            // started by a response are waited for too.
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        });
    }

    /** A pull up on list while cut off from the server: its spinner stops and the next pull up asks for the same page again. */
    protected void failedPullUp(Activity list) {
        // Earlier requests finish first, so only the pull made while offline fails.
        settle();
        offline(true);
        SwipyRefreshLayout swipe = list.findViewById(R.id.swipe_refresh);
        pull(swipe, SwipyRefreshLayoutDirection.BOTTOM);
        settle();
        offline(false);
        assertFalse(list.getClass().getSimpleName() + " spinner stops", swipe.isRefreshing());
        // The activity's private page field is read by reflection: 0 here means the failed load
        // did not advance the page counter.
        assertEquals(list.getClass().getSimpleName() + " page to load next", 0, (int) ReflectionHelpers.getField(list, "page"));
    }

    /** Calls a web page's JS bridge method (by name and argument count) as the WebView does: on a thread of its own. */
    protected static void js(Object bridge, String method, Object... args) throws Exception {
        // The first public method with a matching name and parameter count wins; argument types
        // are not checked, so a mismatch shows up as an invoke failure.
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                Throwable[] failed = new Throwable[1];
                // A thread of its own, as the WebView uses for bridge calls. Anything the method
                // posts to the main looper runs at the idle below.
                Thread page = new Thread(() -> {
                    try {
                        m.invoke(bridge, args);
                    } catch (Throwable t) {
                        // Caught on the page thread and rethrown on the test thread, because a
                        // failure on another thread would not fail the test.
                        failed[0] = t;
                    }
                });
                page.start();
                page.join();
                if (failed[0] != null) {
                    throw new AssertionError(method + " failed", failed[0]);
                }
                idle();
                return;
            }
        }
        // Also reached when the name matches but the argument count does not.
        throw new AssertionError("no bridge method " + method);
    }

    /** The home tab's circle grid (in the launcher), one page (a GridView). */
    protected static android.widget.GridView homeGrid(android.support.v4.app.FragmentActivity main, int page) {
        // The home fragment is taken as the first fragment of the launcher, and its pager's child
        // views are the grid pages.
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        // page indexes the pager's child views, so it must be a page the pager has already built.
        return (android.widget.GridView) ((android.view.ViewGroup) home.findViewById(R.id.viewpager)).getChildAt(page);
    }

    /** The circle names shown on one page of the home grid. */
    protected static String[] homeGridLabels(android.support.v4.app.FragmentActivity main, int page) {
        android.widget.GridView grid = homeGrid(main, page);
        // Each label comes from a fresh view made by the adapter, not from the laid-out grid.
        String[] labels = new String[grid.getCount()];
        for (int i = 0; i < labels.length; i++) {
            // Appending the empty string turns the CharSequence into a String.
            labels[i] = ((android.widget.TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.gvitem_tv)).getText() + "";
        }
        return labels;
    }

    /** Taps a circle of the home grid. */
    protected static void clickHomeGrid(android.support.v4.app.FragmentActivity main, int page, int position) {
        android.widget.GridView grid = homeGrid(main, page);
        // performItemClick with a fresh adapter view reaches the grid's OnItemClickListener as a
        // tap would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, grid.getAdapter().getItemId(position));
        idle();
    }

    /** The view under root showing text; with text null, the first ListView (e.g. in a dialog). */
    protected static View find(View root, String text) {
        // With text null, any ListView matches; otherwise a TextView whose text equals text
        // exactly.
        if (text == null ? root instanceof ListView
                : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The search is depth-first in child order, so the first match in layout order is
        // returned; a view that is not a group ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing under root matches.
        return null;
    }
}
