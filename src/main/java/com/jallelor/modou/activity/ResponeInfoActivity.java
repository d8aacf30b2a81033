/*
 * Lets the user post a reply to the post whose id arrives in the "parentid" extra. Pressing submit
 * sends three things to the reply endpoint: the stored "uid" as "aid", the typed text, and the
 * parent id. When the reply request returns status 1, the screen shows a toast, sets RESULT_OK and
 * starts a second request that adds score. Only a parsable score response closes the screen. The
 * back button hides the keyboard and finishes without setting a result, so the caller receives the
 * platform default of RESULT_CANCELED.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.EditTextEmotionFilter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 发表回复
 */

public class ResponeInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ResponeInfoActivity";
    private ImageView backButton;
    private Button submitButton;
    private EditTextEmotionFilter contentEditText;

    private String text = "";
    /**
     * Read from the launching Intent. It stays null when the extra is absent and is then sent
     * unchanged as the "parentid" parameter.
     */
    private String parentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_respone_info);

        Intent intent = this.getIntent();
        if (intent != null) {
            parentId = intent.getStringExtra("parentid");
        }

        initViews();
        initListeners();
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        submitButton = (Button) findViewById(R.id.submit_bt);
        contentEditText = (EditTextEmotionFilter) findViewById(R.id.quan_content);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Both buttons hide the soft keyboard first. That way the keyboard is gone whether the
        // screen closes now or after the score request finishes.
        switch (view.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.hideSoftInput(this);
                this.finish();
                break;
            case R.id.submit_bt:
                ActivityCollector.ActivityCloser.hideSoftInput(this);
                submitReply();
                break;
            default:
                break;
        }
    }


    /**
     * 提交回复
     */
    private void submitReply() {

        // Every callback below calls hideLoading, so the indicator is cleared on error, cancel,
        // success and finish alike.
        showLoading(true);

        String signstr = "";

        Map<String, String> params = new HashMap<>();
        params.put("aid", PrefsHelper.getString(this, "uid"));
        signstr += "aid" + PrefsHelper.getString(this, "uid");
        // The text is sent as typed, with no trimming and no empty check, so an empty reply still
        // reaches the server.
        params.put("content", contentEditText.getText().toString());
        signstr += "content" + contentEditText.getText().toString();
        params.put("parentid", parentId);
        signstr += "parentid" + parentId;
        Log.e(TAG, "doSubmit:signstr " + signstr);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/addHF", params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(String res) {
                hideLoading();
                Log.e(TAG, "respone submit data: " + res);
                try {
                    // The response must be JSON with an integer "status" and a string "info". If
                    // either is missing, a JSONException is caught below and only logged. A status
                    // other than 1 gives no feedback and leaves the screen open.
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        Toast.makeText(ResponeInfoActivity.this, "回复成功!", Toast.LENGTH_SHORT).show();
                        // The result is set before the score request, so the caller sees RESULT_OK
                        // once the reply is accepted, even if the score request later fails.
                        setResult(RESULT_OK);
                        //积分
                        addScore();
                    }
                } catch (JSONException e) {
                    hideLoading();
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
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


    /**
     * Sends the current "aid" with scoreType "1". Once the response parses with both "status" and
     * "info", finish() runs whatever the status value is. If the request errors or returns
     * non-JSON, the screen stays open even though the reply was posted.
     */
    private void addScore() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("aid", PrefsHelper.getString(this, "uid"));
        params.put("scoreType", "1");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/index/addScore", params, new Callback.CommonCallback<String>() {

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onSuccess(String res) {
                hideLoading();
                Log.e(TAG, "score set: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    finish();
                } catch (JSONException e) {
                    hideLoading();
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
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

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
