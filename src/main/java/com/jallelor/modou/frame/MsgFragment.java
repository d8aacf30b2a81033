/*
 * Shows four message counts that the server returns for the saved uid, and opens a separate list
 * activity for each row that is tapped. loadMsgInfo posts the uid as aid and parses a status-1
 * reply into msgInfo. updateCounts then copies the four numbers into their text views. The counts
 * are fetched in onActivityCreated, on every onResume and on an IndexEvent with index 3, so the
 * text always reflects the latest successful reply. The root view is inflated once and reused
 * across view recreation.
 */
package com.jallelor.modou.frame;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.activity.AtMeListActivity;
import com.jallelor.modou.activity.GZMeListActivity;
import com.jallelor.modou.activity.MsgQGZListActivity;
import com.jallelor.modou.activity.SiXinListActivity;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.MsgInfoResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.ActivityClickListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MsgFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backIv;

    private LinearLayout sixinLl;
    private TextView sixinNumberTv;

    private LinearLayout hfMeLl;
    private TextView hfMeTv;

    private LinearLayout gzMeLl;
    private TextView gzMeTv;

    private LinearLayout qgzLl;
    private TextView qgzTv;

    private static final String TAG = "MsgFragment";

    /**
     * Cached root view; initViews runs only when it is first inflated.
     */
    private View contentView = null;

    /**
     * Holds the last successful reply. It is assigned only when status is 1, right before
     * updateCounts, so updateCounts never reads it while it is null.
     */
    private MsgInfoResult msgInfo;

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Register Event
        EventBus.getDefault().register(this, EventMessages.IndexEvent.class);
        // setClickListeners needs the rows that initViews found in onCreateView, and loadMsgInfo
        // then fills in the counters.
        setClickListeners();
        loadMsgInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.fragment_messages, null);
            initViews(contentView);
        }
        // Detaching the cached view from its previous parent lets the container add it again
        // without an IllegalStateException.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (null != parent) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    private void initViews(View contentView) {
        backIv = (ImageView) contentView.findViewById(R.id.back_iv);

        sixinLl = (LinearLayout) contentView.findViewById(R.id.sixin_ll);
        sixinNumberTv = (TextView) contentView.findViewById(R.id.sixin_number_tv);

        hfMeLl = (LinearLayout) contentView.findViewById(R.id.hf_me_ll);
        hfMeTv = (TextView) contentView.findViewById(R.id.hf_me_tv);

        gzMeLl = (LinearLayout) contentView.findViewById(R.id.gz_me_ll);
        gzMeTv = (TextView) contentView.findViewById(R.id.gz_me_tv);

        qgzLl = (LinearLayout) contentView.findViewById(R.id.qgz_ll);
        qgzTv = (TextView) contentView.findViewById(R.id.qgz_tv);
    }

    private void setClickListeners() {
        // The back image and every row get their own ActivityClickListener built around this
        // fragment; the row ids are matched in onClick below.
        backIv.setOnClickListener(new ActivityClickListener(this));

        sixinLl.setOnClickListener(new ActivityClickListener(this));

        hfMeLl.setOnClickListener(new ActivityClickListener(this));

        gzMeLl.setOnClickListener(new ActivityClickListener(this));

        qgzLl.setOnClickListener(new ActivityClickListener(this));
    }

    /**
     * Requires msgInfo and its data to be set. Appending "" makes each value a String, so setText
     * shows the number itself instead of treating a numeric argument as a string resource id.
     */
    private void updateCounts() {
        sixinNumberTv.setText(msgInfo.getData().getMsgNum() + "");
        hfMeTv.setText(msgInfo.getData().getTieNum() + "");
        gzMeTv.setText(msgInfo.getData().getGuanzNum() + "");
        qgzTv.setText(msgInfo.getData().getYaoNum() + "");
    }
    private void loadMsgInfo() {
        // Every callback, including onFinished, dismisses the loading indicator, so it closes
        // whether the request succeeds, fails or is cancelled.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        // If getString returns null, concatenating "" sends the text null as aid rather than a
        // null value.
        params.put("aid", PrefsHelper.getString(getActivity(),"uid")+"");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/getMessagePage", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissLoading();
                Log.e(TAG,"msg info data: "+s);
                JSONObject result = null;
                try {
                    result = new JSONObject(s);
                    // Both status and info must be present, otherwise getInt or getString throws
                    // JSONException and the counters keep their old text. Any status other than 1
                    // also leaves them unchanged.
                    int status = result.getInt("status");
                    String info = result.getString("info");

                    if (1 == status) {
                        msgInfo = JSON.parseObject(s, MsgInfoResult.class);
                        updateCounts();
                    }
                } catch (JSONException e) {
                    dismissLoading();
                    Log.e(TAG,"result error:"+e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                dismissLoading();
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                dismissLoading();
            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // back_iv has no case here, so a tap on it reaches default and does nothing in this
        // method.
        switch (v.getId()) {
            case R.id.sixin_ll:
                startActivity(new Intent(getActivity(), SiXinListActivity.class));
                break;
            case R.id.hf_me_ll:
                startActivity(new Intent(getActivity(), AtMeListActivity.class));
                break;
            case R.id.gz_me_ll:
                startActivity(new Intent(getActivity(), GZMeListActivity.class));
                break;
            case R.id.qgz_ll:
                startActivity(new Intent(getActivity(), MsgQGZListActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "mytest onActivityResult: " + requestCode + " resultCode: " + resultCode);
    }

    public void onEvent(EventMessages.IndexEvent indexEvent) {
        // Index 3 fetches the counts again; any other index is ignored.
        if(3 == indexEvent.getIndex()){
            loadMsgInfo();
            Log.e(TAG,"刷新数据");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the counts are fetched on every resume, they update after the user returns from
        // one of the list activities started in onClick.
        loadMsgInfo();
        Log.e(TAG, "start onResume~~~");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the single registration made in onActivityCreated.
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
    }
}
