/*
 * Signs a user in either with a user name and password or through QQ or WeChat authorization, then
 * records the returned user id and closes. Clicks reach onClick, which tells the views apart by
 * reference. The password path runs validateInput and then doLogin. The social paths ask
 * UMShareAPI for platform info; the result arrives in authListener by way of onActivityResult and
 * is passed on to loginByQq or loginByWx. All three login requests end the same way on status 1:
 * the id is written to preferences under uid, the server's info text is shown, a broadcast selects
 * tab 0, and the activity finishes. Any other status only shows the info text.
 */
package com.jallelor.modou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.LoginResult;
import com.jallelor.modou.http.WXLoginResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.ActivityClickListener;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 登录页
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText userNameEditText;
    private EditText passwordEditText;
    private ImageView backImageView;
    private Button loginButton;
    private TextView findPasswordTextView;
    private TextView registerTextView;
    private Button qqLoginButton;
    private Button wxLoginButton;

    private Context context;

    WXLoginResult wxLoginResult;

    private static final String TAG = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_login_info);

        initViews();
        initListeners();
    }

    private void initViews() {

        backImageView = (ImageView) findViewById(R.id.back_iv);
        loginButton = (Button) findViewById(R.id.login_bt);
        userNameEditText = (EditText) findViewById(R.id.user_name_et);
        passwordEditText = (EditText) findViewById(R.id.inputPaw_et);
        findPasswordTextView = (TextView) findViewById(R.id.find_pws_tv);
        registerTextView = (TextView) findViewById(R.id.register_tv);
        qqLoginButton = (Button) findViewById(R.id.login_qq);
        wxLoginButton = (Button) findViewById(R.id.login_wx);
    }

    private void initListeners() {

        // Each clickable view gets its own ActivityClickListener built around this activity.
        // initViews must run before this, because the fields set here must not be null and onClick
        // compares against the same fields.
        backImageView.setOnClickListener(new ActivityClickListener(this));
        loginButton.setOnClickListener(new ActivityClickListener(this));
        findPasswordTextView.setOnClickListener(new ActivityClickListener(this));
        registerTextView.setOnClickListener(new ActivityClickListener(this));
        qqLoginButton.setOnClickListener(new ActivityClickListener(this));
        wxLoginButton.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onClick(View v) {

        // Views are compared by reference, not by id, so these checks depend on the fields filled
        // in initViews.
        if (v == backImageView) {

            ActivityCollector.ActivityCloser.close(this);
            finish();

        } else if (v == loginButton) {

            // validateInput shows its own toast when it fails, so nothing more happens here when
            // it returns false.
            if (true == validateInput()) {

                doLogin();
            }

        } else if (v == findPasswordTextView) {

            startActivity(new Intent(this, FindPasswordActivity.class));
            // The login screen finishes when moving to password recovery or registration, so going
            // back from there does not land here.
            finish();

        } else if (v == registerTextView) {

            startActivity(new Intent(this, RegisterActivity.class));
            finish();

        } else if (v == qqLoginButton) {

            // QQ authorization starts without an install check; its outcome comes back through
            // onActivityResult and authListener.
            UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);

        } else if (v == wxLoginButton) {

            // WeChat authorization only starts when the WeChat app is installed; otherwise the
            // user is told to install it.
            if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
            } else {

                Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e(TAG, "onActivityResult: " + data + "requestCode:" + requestCode + "  resultCode:" + resultCode);

        // Forwarding the result to UMShareAPI lets it finish a pending authorization and report it
        // to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the outcome of getPlatformInfo. The user map it is given is what loginByQq and
     * loginByWx turn into request parameters.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            Log.e(TAG, "onComplete: platform: " + platform + "data: " + data.toString());

            // Any platform other than QQ is handled as WeChat, since onClick starts only these two
            // authorizations.
            if (platform == SHARE_MEDIA.QQ) {
                //  QQ授权成功
                loginByQq(data);
            } else {
                //  微信授权成功
                loginByWx(data);
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Authorization errors show the SDK's message. A cancel does nothing and leaves the
            // screen as it is.
            Toast.makeText(LoginActivity.this, "授权失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    /**
     * 微信登录
     */
    private void loginByWx(Map<String, String> data) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        // For WeChat, the unionid from the authorization data is sent as uid, whereas loginByQq
        // sends the map's uid entry.
        params.put("uid", data.get("unionid"));
        params.put("name", data.get("name"));
        params.put("iconurl", data.get("iconurl"));
        String signstr = "iconurl" + data.get("iconurl") + "name" + Base64.encodeToString(data.get("name").getBytes(), Base64.DEFAULT) + "unionid" + data.get("unionid");
        Log.e(TAG, "doWXLogin: uid: " + data.get("unionid") + " name:  " + data.get("name") + "iconurl: " + data.get("iconurl"));

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/loginByWx", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        hideLoading();
                        Log.e(TAG, "WX login data: " + s);
                        try {
                            JSONObject response = new JSONObject(s);
                            int status = response.getInt("status");
                            String info = response.getString("info");

                            if (1 == status) {
                                // The body is parsed into WXLoginResult only after the status
                                // check, so a failing status never reaches the typed parse.
                                WXLoginResult result = JSON.parseObject(s, WXLoginResult.class);
                                PrefsHelper.put(LoginActivity.this, "uid", result.getData().getId() + "");
                                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();

                                // The broadcast carrying tabindex 0 is sent before finish, while
                                // this activity is still alive to send it.
                                Intent intent = new Intent("com.example.mychangetab");
                                intent.putExtra("tabindex", "0");
                                sendBroadcast(intent);

                                finish();
                            } else {

                                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hideLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // A network failure only hides the loader; the screen stays open so the
                        // user can try again.
                        hideLoading();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        hideLoading();
                    }

                    @Override
                    public void onFinished() {
                        // xUtils calls onFinished after success, error or cancel, so the loader is
                        // hidden on every path.
                        hideLoading();
                    }
                });
    }

    /**
     * QQ登录
     */
    private void loginByQq(Map<String, String> data) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        // QQ sends its own uid entry as uid, together with the same name and iconurl fields that
        // WeChat sends.
        params.put("uid", data.get("uid"));
        params.put("name", data.get("name"));
        params.put("iconurl", data.get("iconurl"));
        String signstr = "iconurl" + data.get("iconurl") + "name" + Base64.encodeToString(data.get("name").getBytes(), Base64.DEFAULT) + "uid" + data.get("uid");
        Log.e(TAG, "doQQLogin: uid: " + data.get("uid") + " name:  " + data.get("name") + "iconurl: " + data.get("iconurl"));

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/loginByWx", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        hideLoading();
                        Log.e(TAG, "QQ login data: " + s);
                        try {
                            JSONObject response = new JSONObject(s);
                            int status = response.getInt("status");
                            String info = response.getString("info");

                            if (1 == status) {
                                // The QQ response is read with the same WXLoginResult type, which
                                // only has to yield the id stored next.
                                WXLoginResult result = JSON.parseObject(s, WXLoginResult.class);
                                PrefsHelper.put(LoginActivity.this, "uid", result.getData().getId() + "");
                                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent("com.example.mychangetab");
                                intent.putExtra("tabindex", "0");
                                sendBroadcast(intent);
                                finish();
                            } else {

                                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hideLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        hideLoading();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        hideLoading();
                    }

                    @Override
                    public void onFinished() {
                        hideLoading();
                    }
                });
    }

    /**
     * Returns true only when both fields are non-empty. The user name is checked first, so when
     * both are empty only the user-name toast appears.
     */
    private boolean validateInput() {

        boolean result = false;
        if (TextUtils.isEmpty(userNameEditText.getText().toString())) {

            Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {

            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
        } else {

            result = true;
        }
        return result;
    }

    private void doLogin() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        // The raw field text is sent untrimmed; a name made only of spaces passes validateInput,
        // since TextUtils.isEmpty is false for it, and is sent as it is.
        params.put("user", userNameEditText.getText().toString());
        params.put("password", passwordEditText.getText().toString());

        Log.e(TAG, "login doSubmit");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/login", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        hideLoading();
                        Log.e(TAG, "login data: " + s);
                        try {
                            JSONObject response = new JSONObject(s);
                            int status = response.getInt("status");
                            String info = response.getString("info");

                            if (1 == status) {
                                LoginResult result = JSON.parseObject(s, LoginResult.class);
                                // The id is stored as text under uid. HotListActivity compares
                                // this key with the empty string, and JFListActivity sends it as
                                // its id parameter.
                                PrefsHelper.put(LoginActivity.this, "uid", result.getData().getId() + "");
                                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent("com.example.mychangetab");
                                intent.putExtra("tabindex", "0");
                                sendBroadcast(intent);
                                finish();
                            } else {

                                // Any status other than 1 keeps the screen open and shows the
                                // server's info text, so the user can correct the input.
                                Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hideLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        hideLoading();
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        hideLoading();
                    }

                    @Override
                    public void onFinished() {
                        hideLoading();
                    }
                });
    }
}
