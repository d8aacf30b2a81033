/*
 * Screen for writing a private message. onCreate reads the target ids from the launching intent
 * and wires up the back and submit buttons. submitMessage then posts the sender uid, the typed
 * text and the target id through HttpUtil.request. It reads the aid and mid fields that onCreate
 * filled from the intent. A loading indicator is shown before the request, and each of the four
 * callbacks hides it. When the response has status 1, the activity shows a toast, returns
 * RESULT_OK to its caller and finishes.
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

public class WriteSiXinActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WriteSiXinActivity";
    private String mid;
    /**
     * Recipient id from the "aid" extra, sent under the key "getid"; it stays null if the intent
     * has no such extra.
     */
    private String aid;
    private ImageView backView;
    private Button submitButton;
    private EditTextEmotionFilter contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_sixin);

        // Extras are read before the views are built. "mid" is optional and is left out of the
        // request when it is absent or empty.
        Intent intent = getIntent();
        if (intent != null) {
           aid = intent.getStringExtra("aid");
           mid = intent.getStringExtra("mid");
        }

        // initViews must run before bindListeners, because binding dereferences the view fields
        // that initViews fills.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        this.backView = (ImageView) findViewById(R.id.back_iv);
        this.submitButton = (Button) findViewById(R.id.submit_bt);
        this.contentEdit = (EditTextEmotionFilter) findViewById(R.id.quan_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // Both branches hide the soft keyboard first. Back then closes the screen without sending,
        // and submit starts the request.
        switch (view.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.hideSoftInput(this);
                finish();
                break;
            case R.id.submit_bt:
                ActivityCollector.ActivityCloser.hideSoftInput(this);
                submitMessage();
                break;
        }
    }

    /**
     * Builds the form map from the stored uid, the edit text and aid, and appends each key and
     * value to signTemp. For example, uid 7, text "hi" and aid 9 give "sendid7contenthigetid9".
     * mid is never part of signTemp, which is written to the log.
     */
    private void submitMessage() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        String signTemp = "";
        params.put("sendid", PrefsHelper.getString ( WriteSiXinActivity.this, "uid"));
        signTemp += "sendid" + PrefsHelper.getString ( WriteSiXinActivity.this, "uid");

        // The text is read twice, once for the map and once for signTemp, and is sent exactly as
        // typed, with no trimming.
        params.put("content", contentEdit.getText().toString());
        signTemp += "content" + contentEdit.getText().toString();
        params.put("getid", aid);
        signTemp += "getid" + aid;

        // An absent or empty mid is left out of the map entirely rather than sent as an empty value.
        if (mid != null && !mid.equals("")) {
            params.put("mid", mid);
        }

        Log.e(TAG, "doSubmit:signstr " + signTemp);
        // The outcome arrives through the xUtils CommonCallback methods below, each of which hides
        // the loading indicator.
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/sendMessage", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "write sixin submit data: " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw JSONException when "status" or "info" is missing,
                    // so a response lacking either key goes to the catch block.
                    int status = jsonObject.getInt("status");
                    jsonObject.getString("info");
                    // Only status 1 counts as success. Any other status leaves the screen open
                    // with the typed text still in place.
                    if (1 == status) {
                        Toast.makeText(WriteSiXinActivity.this, "发送私信成功!", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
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
