/*
 * Edits the signed-in user's nickname and signature note. onCreate binds the views and then calls
 * loadInfo, which fetches the member record for the stored uid; on status 1 it keeps the parsed
 * MyInfoResult in the info field and fills both inputs from it. The submit button runs
 * validateInputs and then submitInfo, which posts id, nick and note. On status 1 the server's text
 * is shown and the screen closes; any other status only shows the text. Each request shows the
 * loading indicator first, and every callback hides it.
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

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.MyInfoResult;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.ActivityClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ModifyPersonInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ConfigPersonInfoActivit";
    private Context context;

    /**
     * Holds the member record parsed by the last successful loadInfo; it stays null until a status
     * 1 reply arrives.
     */
    private MyInfoResult info;

    private EditText nickInput;
    private EditText noteInput;

    private ImageView backImage;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        setContentView(R.layout.activity_modify_person_info);
        initViews();
        setListeners();

        // loadInfo runs after initViews, so nickInput and noteInput exist by the time the reply
        // fills them.
        loadInfo();
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_iv);
        submitButton = (Button) findViewById(R.id.register_login);

        nickInput = (EditText) findViewById(R.id.user_name_et);
        noteInput = (EditText) findViewById(R.id.note_et);
    }

    private void setListeners() {
        backImage.setOnClickListener(new ActivityClickListener(this));
        submitButton.setOnClickListener(new ActivityClickListener(this));
    }

    private void loadInfo() {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        // The "" + prefix turns a null uid into the text "null" rather than putting null into the
        // map.
        params.put("id", "" + PrefsHelper.getString(this, "uid"));

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/getMemberInfo", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "my info data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // getString throws if "info" is absent, so such a reply goes to the catch
                    // block even when its status is 1.
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        // The whole reply is parsed a second time with fastjson into MyInfoResult.
                        // The local String info hides the field, which is why the field is reached
                        // through ModifyPersonInfoActivity.this.
                        ModifyPersonInfoActivity.this.info = JSON.parseObject(result, MyInfoResult.class);

                        // These calls replace anything the user typed before the reply arrived.
                        nickInput.setText(ModifyPersonInfoActivity.this.info.getData().getNick());
                        noteInput.setText(ModifyPersonInfoActivity.this.info.getData().getNote());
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

    @Override
    public void onClick(View v) {
        if (v == backImage) {
            ActivityCloser.close(this);
            this.finish();
        } else if (v == submitButton) {
            // submitInfo runs only when both fields pass validateInputs; otherwise that method has
            // already shown a toast.
            if (true == validateInputs()) {
                submitInfo();
            }
        }
    }

    /**
     * The nickname is checked first, so when both fields are empty only the nickname toast
     * appears. TextUtils.isEmpty tests only for null or zero length, so a value made only of
     * spaces passes.
     */
    private boolean validateInputs() {
        boolean ret = false;

        if (TextUtils.isEmpty(nickInput.getText().toString())) {
            Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(noteInput.getText().toString())) {
            Toast.makeText(mContext, "签名不能为空", Toast.LENGTH_SHORT).show();
        } else {
            ret = true;
        }

        return ret;
    }

    private void submitInfo() {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("id", PrefsHelper.getString(this, "uid"));
        // signstr chains each key with its value in the order they are added. For example, uid 7,
        // nick "Ann" and note "hi" give "id7nickAnnnotehi". It is used only in the log line below.
        String signstr = "id" + PrefsHelper.getString(this, "uid");

        params.put("nick", nickInput.getText().toString());
        signstr = signstr + "nick" + nickInput.getText().toString();
        params.put("note", noteInput.getText().toString());
        signstr = signstr + "note" + noteInput.getText().toString();

        Log.e(TAG, "doSubmit:signstr " + signstr);

        // The body holds exactly the three params built above. The reply is read the same way as
        // in loadInfo, as a status and info pair.
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/updateInfo", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "modify persion info data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    // Status 1 closes the screen after showing the server text; any other status
                    // keeps the form open with the user's input intact so it can be sent again.
                    if(1 == status) {
                        Toast.makeText(ModifyPersonInfoActivity.this, info, Toast.LENGTH_SHORT).show();
                        ModifyPersonInfoActivity.this.finish();
                    } else {
                        Toast.makeText(ModifyPersonInfoActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed only hides the indicator and logs the error;
                    // the screen stays open.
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
