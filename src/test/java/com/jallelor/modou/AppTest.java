package com.jallelor.modou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jallelor.modou.util.PrefsHelper;

import modou.server.ModouServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    protected ModouServer server;
    private String address;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() {
        if (GIVEN_SERVER != null && usesGivenServer()) {
            address = GIVEN_SERVER;
            return;
        }
        server = ModouServer.start(0);
        address = "127.0.0.1:" + server.port();
        System.setProperty("modou.server", address);
    }

    protected boolean usesGivenServer() {
        return false;
    }

    @After
    public void stopServer() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        if (server != null) {
            server.stop();
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until check holds: the server's answers arrive through it. */
    protected static void waitUntil(String what, BooleanSupplier check) {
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
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** Calls the stub server as the app does, e.g. call("Account/register", "username", "a", ...). */
    protected JSONObject call(String action, String... params) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < params.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(params[i]).append('=')
                        .append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + address
                    + "/index.php?s=/index/" + action).openConnection(java.net.Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return JSON.parseObject(bytes.toString(StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user through the server and returns the id. */
    protected int newUser(String name) {
        return call("Account/register", "username", name, "phone", "", "password", "123456")
                .getJSONObject("data").getIntValue("id");
    }

    /** The app's signed-in state: the uid pref, as LoginActivity sets it. */
    protected static void signIn(int uid) {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "uid", uid + "");
    }

    protected int newPost(int aid, int type, String title) {
        return call("Tie/addTiez", "aid", aid + "", "title", title, "content", title + " 内容", "type", type + "")
                .getJSONObject("data").getIntValue("tid");
    }

    /** Row i of a list as it shows it: created and bound by the list's adapter, clickable. */
    protected static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
        adapter.onBindViewHolder(holder, i);
        return holder.itemView;
    }

    /** The view under root showing text; with text null, the first ListView (e.g. in a dialog). */
    protected static View find(View root, String text) {
        if (text == null ? root instanceof ListView
                : root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
