/*
 * Collects an email address and submits it, together with the stored uid, to the server's mail
 * endpoint, then shows the server's info text as a toast. Clicks on the back and submit views are
 * routed through ActivityClickListener into onClick. onClick either closes the screen or runs
 * validateEmail, and calls submitEmail only when validation returns true.
 */
package com.jallelor.modou.activity;

import android.content.Context;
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
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.ActivityClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private static  final String TAG = "FindPasswordActivity";
    private EditText emailInput;
    private Button submitButton;
    private ImageView backView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = FindPasswordActivity.this;

        setContentView(R.layout.activity_find_password);
        initViews();
        initListeners();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_iv);
        submitButton = (Button) findViewById(R.id.register_login);
        emailInput = (EditText) findViewById(R.id.inputPaw_et);
    }

    private void initListeners() {
        backView.setOnClickListener(new ActivityClickListener(this));
        submitButton.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only the two views wired in initListeners reach
        // these branches; any other view is ignored.
        if (v == backView) {
            ActivityCollector.ActivityCloser.close(this);
            finish();
        } else if (v == submitButton) {
            if (true == validateEmail()) {
                submitEmail();
            }
        }
    }


    /**
     * Returns true only when the field is non-empty and passes
     * ActivityCollector.ActivityCloser.isEmail. Each failure shows its own toast and returns
     * false, so an empty field never reaches the format check.
     */
    private boolean validateEmail() {
        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            Toast.makeText(mContext, "请输入邮箱", Toast.LENGTH_SHORT).show();
        } else if (ActivityCollector.ActivityCloser.isEmail(emailInput.getText().toString()) == false) {
            Toast.makeText(getApplicationContext(), "邮箱格式不正确", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }

        return false;
    }

    private void submitEmail() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("id", PrefsHelper.getString(this, "uid"));
        String signString = "id" + PrefsHelper.getString(this, "uid");
        params.put("mailInfo", emailInput.getText().toString());
        signString = signString + "mailInfo" + emailInput.getText().toString();
        Log.e(TAG, "doSubmit:signstr " + signString);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Mail/email", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(TAG, "find pws data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    // The server's info text is shown whatever the status, so both success and
                    // failure messages come from the response. A reply missing either key falls
                    // into the catch, which shows no toast.
                    Toast.makeText(FindPasswordActivity.this, info, Toast.LENGTH_SHORT).show();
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


    private void doNothing() {
        return;
    }
}
