/*
 * Shows a paged list of entries and, above it, the logged-in user's score together with a heading
 * taken from the launching intent. onCreate reads the heading, builds the list and calls
 * loadJfList. Every response that parses then triggers loadMyInfo, so the two requests always run
 * in that order and the score header is refreshed with each page. The swipe listener shares the
 * page counter with loadJfList: it resets the counter on a top pull and advances it on a bottom
 * pull, and the callbacks roll it back when an append brings nothing. Tapping a row opens a home
 * page for that row's id.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.JFListAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.JFListResult;
import com.jallelor.modou.http.MyInfoResult;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.update.ActivityCollector;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class JFListActivity extends BaseActivity implements View.OnClickListener, JFListAdapter.OnItemLongClickListener, JFListAdapter.OnItemClickListener {
    private static final String TAG = "JFListActivity";
    private RecyclerView contentList;
    private SwipyRefreshLayout swipeRefresh;
    private ImageView backImageView;
    private TextView detailTextView;
    private TextView scoreTextView;

    /**
     * Heading text from the intent extra title_tv. It appears in detailTextView only once member
     * info has loaded with status 1.
     */
    private String title;
    private String subtitle;
    /**
     * Zero-based page index shared by the swipe listener and loadJfList; onSuccess rolls it back
     * for appends that come back empty.
     */
    private int page = 0;
    private ArrayList<JFListResult.DataBean> dataList;
    private JFListAdapter adapter;
    private JFListResult result;
    private MyInfoResult myInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jf_list);

        Intent intent = getIntent();

        // getIntent is checked before the extra is read; without the extra, title stays null.
        if (null != intent) {
            title = intent.getStringExtra("title_tv");
        }

        initViews();
        initListeners();
        loadJfList(true);
    }

    private void initViews() {

        backImageView = (ImageView) findViewById(R.id.back_iv);
        scoreTextView = (TextView) findViewById(R.id.my_jf_number);
        detailTextView = (TextView) findViewById(R.id.tv_detail);
        contentList = (RecyclerView) findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);

        dataList = new ArrayList<>();
        adapter = new JFListAdapter(dataList, this);
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));

        adapter.setOnItemClickListener(this);
        adapter.setOnItemLongClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        // A top pull restarts from page 0 and replaces the list.
                        page = 0;
                        loadJfList(true);
                        break;
                    case BOTTOM:
                        // A bottom pull asks for the following page and appends it.
                        page++;
                        loadJfList(false);
                        break;
                }

            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
    }

    private void initListeners() {
        backImageView.setOnClickListener(this);
    }

    private void loadJfList(final boolean refresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/getJfList", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        hideLoading();
                        Log.e(TAG, "jf list data: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            jsonObject.getString("info");

                            if (1 == status) {
                                result = JSON.parseObject(response, JFListResult.class);
                                if (refresh) {
                                    contentList.scrollToPosition(0);
                                    dataList.clear();
                                    // The adapter is notified straight after the clear, so it
                                    // stays in step even when the new first page turns out empty
                                    // and nothing is added below.
                                    adapter.notifyDataSetChanged();
                                }
                                // An empty page adds nothing and leaves the scroll position alone;
                                // the check after this block then rolls the page counter back.
                                if (!result.getData().isEmpty()) {
                                    // The first row of each fetched page is tagged with the page
                                    // index it came from; for example, the first row of page 2
                                    // gets 2.
                                    result.getData().get(0).setPage(page);
                                    dataList.addAll(result.getData());
                                    adapter.notifyDataSetChanged();

                                    // On the first page the list is scrolled to its top and laid
                                    // out from the top.
                                    if (page == 0) {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                        layoutManager.scrollToPositionWithOffset(0, 0);
                                        layoutManager.setStackFromEnd(false);
                                    } else {
                                        LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                        // The scroll target comes from the page index: page 1
                                        // gives 6, page 2 gives 16 and page 3 gives 26. Setting
                                        // stackFromEnd then lays the appended list out from its
                                        // end.
                                        int position = (page * 10) - 4;
                                        Log.e(TAG, "position: " + position+"  page:"+page);
                                        layoutManager.scrollToPositionWithOffset(position, 0);
                                        layoutManager.setStackFromEnd(true);
                                    }

                                }
                            }
                            // Rolls back the page++ of a bottom pull when the status is not 1 or
                            // the page holds no rows, so the next pull retries the same index.
                            // When status is not 1 the condition stops before result is read.
                            if (!refresh && (1 != status || result.getData().isEmpty())) page--;
                            swipeRefresh.setRefreshing(false);
                            // Member info is requested after every list response that parses,
                            // including ones whose status is not 1. It is not requested when
                            // parsing throws or the request fails.
                            loadMyInfo();
                        } catch (JSONException e) {
                            hideLoading();
                            swipeRefresh.setRefreshing(false);
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                        if (!refresh) page--;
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
     * Fetches the member record for the stored uid and writes its score and the intent heading
     * into the header views. The screen only changes when the status is 1.
     */
    private void loadMyInfo() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        // The uid is the value LoginActivity stores under the same preference key.
        params.put("id", PrefsHelper.getString(this, "uid") + "");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/getMemberInfo", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String response) {

                        hideLoading();
                        Log.e(TAG, "my info data: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            jsonObject.getString("info");

                            if (1 == status) {
                                myInfo = JSON.parseObject(response, MyInfoResult.class);

                                // Concatenating with an empty string always hands setText a
                                // String. If getScore returns a number, passing it directly would
                                // pick the resource-id overload instead.
                                scoreTextView.setText(myInfo.getData().getScore() + "");
                                detailTextView.setText(title);


                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks status or info, ends here and
                            // leaves the header unchanged.
                            hideLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        // A failed member request hides the loader and leaves the header as it
                        // was; the list is not affected.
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
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.close(this);
                finish();
                break;
        }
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
    public void onItemLongClick(View v, String position) {
        // Long clicks are only logged. The position is the row index, passed as a string.
        Log.e(TAG, "onItemGZClick: 第 " + position + " 条 :  ");


    }


    @Override
    public void onItemClick5(View view, String position) {
        Log.e(TAG, "onItemClick: 第 " + position + " 条");
        Intent intent = new Intent(JFListActivity.this, MyHomeInfoActivity.class);
        // The tapped row's id field is sent as the aid extra, whereas HotListActivity sends its
        // row's aid field.
        intent.putExtra("aid", dataList.get(Integer.parseInt(position)).getId() + "");
        startActivity(intent);
    }
}
