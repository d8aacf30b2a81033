/*
 * Runs the account screens end to end under Robolectric. Each test starts activities through
 * AppTest helpers, types into fields and clicks buttons. It then checks the latest toast, the next
 * started activity, the uid kept in preferences, and server state read back through call.
 * waitUntil takes a label and a condition and is used wherever the screen reacts only after a
 * server answer. UMShareAPI holds per-platform accounts that a test can set.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.jallelor.modou.activity.ConfigActivity;
import com.jallelor.modou.activity.FindPasswordActivity;
import com.jallelor.modou.activity.LoginActivity;
import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.ModifyPasswordActivity;
import com.jallelor.modou.activity.ModifyPersonInfoActivity;
import com.jallelor.modou.activity.RegisterActivity;
import com.jallelor.modou.util.PrefsHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Register, log in (password, QQ, WeChat), find and change the password, edit the profile, log out. */
public class AccountTest extends AppTest {

    @Before
    public void noUmengAccounts() {
        // Every test starts with no platform accounts, so the QQ account set in one test cannot
        // carry into another.
        UMShareAPI.clearAccounts();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String uid() {
        // The signed-in user's id from preferences; the tests expect an empty string when no one
        // is signed in.
        return PrefsHelper.getString(RuntimeEnvironment.getApplication(), "uid");
    }

    private static String opened(Activity a) {
        // Takes the next started intent from the queue, so each launch is seen once; returns null
        // when nothing was started.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private static void waitForToast(String text) {
        // Only the most recent toast is compared, so an earlier toast with the same text does not
        // count.
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The launcher on the me tab, logged out: a sign-in's tab-0 broadcast brings it back to home. */
    private ViewPager launcherOnMeTab() {
        ViewPager pager = start(MainActivity.class).findViewById(R.id.main_pager);
        // Index 4 is the me tab; leaving from there lets tests see the sign-in move the pager to
        // tab 0.
        pager.setCurrentItem(4);
        idle();
        return pager;
    }

    /**
     * Does not wait for the answer; callers wait on the screen finishing or on a toast.
     */
    private LoginActivity logIn(String user, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.user_name_et, user);
        type(login, R.id.inputPaw_et, password);
        click(login.findViewById(R.id.login_bt));
        return login;
    }

    @Test
    public void registerThenTheLoginScreenOpens() {
        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.user_name_et, "newbie");
        type(register, R.id.inputPaw_et, "abc123");
        type(register, R.id.inputPawSecond_et, "abc123");
        click(register.findViewById(R.id.register_login));
        waitUntil("registered", register::isFinishing);
        assertEquals(LoginActivity.class.getName(), opened(register));
        // Logs in at the server directly, to show the account really exists with this password.
        assertEquals(1, call("Account/login", "user", "newbie", "password", "abc123").getIntValue("status"));
    }

    @Test
    public void registerRefusesBadInput() {
        newUser("taken");
        RegisterActivity register = start(RegisterActivity.class);
        // Validation stops at the first failing check, so the fields are filled one at a time:
        // empty name, empty password, five characters against the 6 to 12 rule, then a mismatched
        // confirmation.
        click(register.findViewById(R.id.register_login));
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(register, R.id.user_name_et, "taken");
        click(register.findViewById(R.id.register_login));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(register, R.id.inputPaw_et, "12345");
        click(register.findViewById(R.id.register_login));
        assertEquals("请输入数字或字符，长度在6~12之间", ShadowToast.getTextOfLatestToast());
        type(register, R.id.inputPaw_et, "123456");
        type(register, R.id.inputPawSecond_et, "654321");
        click(register.findViewById(R.id.register_login));
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // a taken name: the server refuses and the screen stays
        type(register, R.id.inputPawSecond_et, "123456");
        click(register.findViewById(R.id.register_login));
        // Waits for the latest dialog to close, which marks the server's answer to the request for
        // a name that is already taken.
        waitUntil("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
        assertNull(opened(register));
    }

    @Test
    public void logInWithPasswordSignsInAndGoesHome() {
        int id = newUser("alice");
        // The launcher starts first, so its pager is there to hear the sign-in and switch back to
        // tab 0.
        ViewPager pager = launcherOnMeTab();
        LoginActivity login = logIn("alice", "123456");
        waitUntil("signed in", login::isFinishing);
        // The uid stored after sign-in is the id the server gave the new user.
        assertEquals(id + "", uid());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() {
        newUser("alice");
        LoginActivity login = logIn("", "123456");
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.user_name_et, "alice");
        type(login, R.id.inputPaw_et, "");
        click(login.findViewById(R.id.login_bt));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.inputPaw_et, "wrong1");
        click(login.findViewById(R.id.login_bt));
        // A wrong password is refused by the server, so the test waits for the toast instead of
        // reading it at once.
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A refused login leaves nobody signed in.
        assertEquals("", uid());
    }

    @Test
    public void qqSignInThroughUmeng() {
        // The profile the QQ sign-in returns; the test then checks the server kept name as nick
        // and iconurl as headSrc.
        Map<String, String> qq = new HashMap<>();
        qq.put("uid", "QQ-OPENID-1");
        qq.put("name", "企鹅");
        qq.put("iconurl", "http://203.0.113.10/public/static/Uploads/head.png");
        UMShareAPI.setAccount(SHARE_MEDIA.QQ, qq);
        ViewPager pager = launcherOnMeTab();
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.login_qq));
        waitUntil("signed in", login::isFinishing);
        assertEquals(0, pager.getCurrentItem());
        JSONObject me = call("Account/getMemberInfo", "id", uid()).getJSONObject("data");
        assertEquals("企鹅", me.getString("nick"));
        assertEquals(qq.get("iconurl"), me.getString("headSrc"));
    }

    @Test
    public void weChatWithoutTheAppAsksToInstallIt() {
        // No WeChat account is set, and this test expects the install prompt.
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.login_wx));
        assertEquals("请安装微信应用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", uid());
    }

    @Test
    public void findPasswordSendsTheMailAndRefusesABadAddress() {
        LoginActivity login = start(LoginActivity.class);
        click(login.findViewById(R.id.find_pws_tv));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), next.getComponent().getClassName());
        // Starts the next screen with the intent the login screen sent, so it gets the same
        // extras.
        FindPasswordActivity find = start(FindPasswordActivity.class, next);
        type(find, R.id.inputPaw_et, "not-an-address");
        click(find.findViewById(R.id.register_login));
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        type(find, R.id.inputPaw_et, "me@example.com");
        // A well-formed address passes the local check, and the toast comes after the server
        // answers.
        click(find.findViewById(R.id.register_login));
        waitForToast("邮件已发送");
    }

    @Test
    public void changePasswordLogsOutAndOnlyTheNewOneWorks() {
        int id = newUser("bob");
        // Signs in without the login screen, so the test starts at settings.
        signIn(id);
        ConfigActivity config = start(ConfigActivity.class);
        click(config.findViewById(R.id.modify_pws_ll));
        ModifyPasswordActivity change = start(ModifyPasswordActivity.class, shadowOf(config).getNextStartedActivity());
        type(change, R.id.inputPaw_et, "newpass1");
        type(change, R.id.inputPawSecond_et, "newpass1");
        click(change.findViewById(R.id.register_login));
        waitUntil("changed", change::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // A successful change signs the user out and sends them to the login screen.
        assertEquals("", uid());
        assertEquals(LoginActivity.class.getName(), opened(change));

        // The old password is refused and the new one accepted, so the change really reached the
        // server.
        LoginActivity old = logIn("bob", "123456");
        waitForToast("用户名或密码错误");
        assertFalse(old.isFinishing());
        LoginActivity fresh = logIn("bob", "newpass1");
        waitUntil("signed in", fresh::isFinishing);
        assertEquals(id + "", uid());
    }

    @Test
    public void editNickAndNote() {
        int id = newUser("carol");
        // Seeds the profile at the server before the edit screen loads it.
        call("Account/updateInfo", "id", id + "", "nick", "卡罗", "note", "旧签名");
        signIn(id);
        ConfigActivity config = start(ConfigActivity.class);
        click(config.findViewById(R.id.persion_info_ll));
        ModifyPersonInfoActivity edit = start(ModifyPersonInfoActivity.class, shadowOf(config).getNextStartedActivity());
        EditText nick = edit.findViewById(R.id.user_name_et);
        EditText note = edit.findViewById(R.id.note_et);
        // Waits until the loaded nick shows, so the fields hold server values before they are
        // changed.
        waitUntil("the profile", () -> "卡罗".contentEquals(nick.getText()));
        assertEquals("旧签名", note.getText().toString());
        // An empty signature is refused on the screen, with no request sent.
        note.setText("");
        click(edit.findViewById(R.id.register_login));
        assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
        nick.setText("小卡");
        note.setText("新签名");
        click(edit.findViewById(R.id.register_login));
        waitUntil("saved", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JSONObject me = call("Account/getMemberInfo", "id", id + "").getJSONObject("data");
        // Both saved fields are joined so that one assertion checks them together.
        assertEquals("小卡 新签名", me.getString("nick") + " " + me.getString("note"));
    }

    @Test
    public void logOutFromSettings() {
        signIn(newUser("dave"));
        ConfigActivity config = start(ConfigActivity.class);
        // Log out takes effect at once: there is no wait before uid is read or the login screen is
        // checked.
        click(config.findViewById(R.id.quit_bt));
        assertEquals("", uid());
        assertEquals(LoginActivity.class.getName(), opened(config));
        assertTrue(config.isFinishing());
    }
}
