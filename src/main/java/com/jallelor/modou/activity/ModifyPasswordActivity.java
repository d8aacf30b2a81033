/*
 * Lets the signed-in user set a new password and then forces a fresh sign-in. The submit button
 * runs validateInputs, and only when that passes does submitPassword post the stored uid with the
 * new password to the account service. A reply with status 1 shows the server's info text, blanks
 * the stored uid, opens LoginActivity and closes this screen. Any other status only shows the info
 * text. The back image closes the screen through ActivityCloser before finishing.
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

import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.ActivityClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ModifyPasswordActivity";
    private Context context;

    private EditText passwordInput;
    private EditText confirmInput;

    private ImageView backImage;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The layout must be inflated before initViews, because findViewById looks up views in it;
        // listeners are attached last so the fields they use are already set.
        setContentView(R.layout.activity_modify_password);
        initViews();
        setListeners();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_iv);
        submitButton = (Button) findViewById(R.id.register_login);

        passwordInput = (EditText) findViewById(R.id.inputPaw_et);
        confirmInput = (EditText) findViewById(R.id.inputPawSecond_et);
    }

    private void setListeners() {
        // Both views get an ActivityClickListener built around this activity. onClick below tells
        // the views apart by identity, so these must be the same instances that initViews stored.
        backImage.setOnClickListener(new ActivityClickListener(this));
        submitButton.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Back runs ActivityCloser.close before finish; submit sends a request only after all the
        // checks in validateInputs pass.
        if (v == backImage) {
            ActivityCloser.close(this);
            this.finish();
        } else if (v == submitButton) {
            if (true == validateInputs()) {
                submitPassword();
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure, so at most one toast appears: an
     * empty password, then the format rule in ActivityCloser.isValidPassword, then a mismatch with
     * the confirmation. An empty confirmation is caught only by the mismatch check, and only once
     * the first field has passed both earlier checks.
     */
    private boolean validateInputs() {
        boolean ret = false;

        if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
        } else if (!ActivityCloser.isValidPassword(passwordInput.getText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入数字或字符，长度在6~12之间", Toast.LENGTH_SHORT).show();
        } else if (!passwordInput.getText().toString().equals(confirmInput.getText().toString())) {
            Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else {
            ret = true;
        }

        return ret;
    }

    private void submitPassword() {
        // Every callback below hides the indicator again, so it is cleared however the request
        // ends.
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        // The user id comes from the same "uid" preference that a successful reply blanks further
        // down.
        params.put("id", PrefsHelper.getString(this, "uid"));

        params.put("password", passwordInput.getText().toString());

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/changePwd", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "register data: " + result);
                try {
                    // The reply must be JSON with an int "status" and a string "info"; if either
                    // is missing, a JSONException is thrown and caught below, and nothing else
                    // happens.
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        Toast.makeText(ModifyPasswordActivity.this, info, Toast.LENGTH_SHORT).show();
                        // Blanking the uid before opening the login screen means the stored
                        // preference no longer names this user.
                        PrefsHelper.putString(ModifyPasswordActivity.this,"uid",""); //清除当前用户uid
                        //重新登录
                        Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // Finishing here removes this screen, so backing out of the login screen
                        // does not return to the password form.
                        ModifyPasswordActivity.this.finish();
                    } else {
                        Toast.makeText(ModifyPasswordActivity.this, info, Toast.LENGTH_SHORT).show();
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
                // onFinished also hides the loading indicator, so it is hidden even if the other
                // callbacks did not run.
                hideLoading();
            }

        });
    }

    private void doNothing() {}

}
