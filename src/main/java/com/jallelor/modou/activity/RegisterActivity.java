/*
 * Collects a user name and a password typed twice, checks them locally and posts them to the
 * server's register endpoint. onClick sends the register button through validateInput, which
 * reports only the first failing check as a toast, and register runs only when every check passes.
 * A status of 1 opens LoginActivity and closes this screen; any other status shows the server's
 * info message.
 */
package com.jallelor.modou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.RegisteResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.ActivityClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "RegisterActivity";

    private ImageView backIv;

    private EditText userNameEt;
    private EditText passwordEt;
    private EditText confirmPasswordEt;
    private EditText secCodeEt;
    private Button registerButton;

    /**
     * Set to this in onCreate.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_register);
        initViews();
        initListeners();

    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.back_iv);

        registerButton = (Button) findViewById(R.id.register_login);

        userNameEt = (EditText)findViewById(R.id.user_name_et);
        passwordEt = (EditText)findViewById(R.id.inputPaw_et);
        secCodeEt = (EditText)findViewById(R.id.inputSecCode_et);
        confirmPasswordEt = (EditText)findViewById(R.id.inputPawSecond_et);
    }

    private void initListeners() {
        backIv.setOnClickListener(new ActivityClickListener(this));
        registerButton.setOnClickListener(new ActivityClickListener(this));
    }



    @Override
    public void onClick(View v) {
        // Views are matched by reference against the fields set in initViews.
        if (v == backIv) {
            ActivityCollector.ActivityCloser.close(this);
            this.finish();
        } else if (v == registerButton) {
            if (true == validateInput()) {
                register();
            }
        }

    }

    /**
     * Checks run in order: user name not empty, password not empty, password accepted by
     * ActivityCollector.ActivityCloser.isValidPassword, confirmation equal to password. The first
     * failure shows its toast and returns false; an empty confirmation is caught by the equality
     * check.
     */
    private boolean validateInput() {
        boolean isValid = false;
        if (TextUtils.isEmpty(userNameEt.getText().toString())) {
            Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwordEt.getText().toString())) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if(!ActivityCollector.ActivityCloser.isValidPassword(passwordEt.getText().toString())){
            Toast.makeText(getApplicationContext(), "请输入数字或字符，长度在6~12之间", Toast.LENGTH_SHORT).show();
        } else if (!passwordEt.getText().toString().equals(confirmPasswordEt.getText().toString())) {
            Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            isValid = true;
        }

        return isValid;
    }

    private void doNothing() {
        //nothing
    }

    private void register() {
        showLoading(true);

        Map<String, String> param = new HashMap<>();
        param.put("username", userNameEt.getText().toString());

        // phone is always sent as an empty string, since this screen has no phone field.
        param.put("phone", "");
        param.put("password", passwordEt.getText().toString());

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/register", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "register data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    // After registering, the user is sent to the login screen; the parsed result
                    // is not used to sign in.
                    if (1 == status) {
                        RegisteResult registeResult = JSON.parseObject(result, RegisteResult.class);

                        //login

                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);

                        startActivity(intent);

                        RegisterActivity.this.finish();
                    } else {
                        // On rejection the server's info text is shown and the form keeps its
                        // input.
                        Toast.makeText(RegisterActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    hideLoading();
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

}
