/*
 * Shows the current account's messages one page at a time, requesting with isread "2" and a
 * zero-based page number. Pulling down reloads page 0 and replaces the list. Pulling up advances
 * the page and appends to the list. After each successful page, every item on that page not
 * flagged as read triggers its own mark-read request. The reply button opens WriteSiXinActivity
 * under request code 1008, and a RESULT_OK return reloads the list from the top.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.MessageListAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.SiXinResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 消息列表 未点击进入
 */

public class SiXinListActivity extends BaseActivity implements View.OnClickListener, MessageListAdapter.OnItemClickListener, MessageListAdapter.OnReplyClickListener {

    private static final String TAG = "SiXinListActivity";
    /**
     * Holds the last successfully parsed page. markUnreadAsRead walks this object, not the whole
     * messages list, so only the newest page's items are marked.
     */
    private SiXinResult response;
    private MessageListAdapter adapter;
    /**
     * The same list instance is handed to the adapter and is changed in place before
     * notifyDataSetChanged. Assigning a new list would disconnect it from the adapter.
     */
    private ArrayList<SiXinResult.DataBean> messages;
    private RecyclerView recyclerView;
    private SwipyRefreshLayout refreshLayout;
    private ImageView backButton;

    /**
     * Incremented before a bottom load and decremented when that load errors, returns a status
     * other than 1, or returns no items, so the next pull-up asks for the same page again.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sixin_list);

        initViews();
        initListeners();

        loadMessages(true);
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.content_list);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);

        messages = new ArrayList<>();
        adapter = new MessageListAdapter(messages, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));
        adapter.setOnItemClickListener(this);
        adapter.setOnReplyClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP resets to page 0 and clears the list. BOTTOM increments first, so the
                // request that follows carries the next page number.
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadMessages(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadMessages(false);
                        break;
                }
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
    }


    /**
     * When refresh is true, the existing items are dropped once a good response arrives. When it
     * is false, new items are appended.
     */
    private void loadMessages(final boolean refresh) {

        showLoading(true);
        Map map = new HashMap();
        map.put("aid", PrefsHelper.getString(this, "uid") + "");
        map.put("isread", "2");
        map.put("page", "" + page);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/getMsgList", map, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // Undoes the optimistic increment from the BOTTOM pull so that a failed page can
                // be retried.
                if (!refresh) page--;
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(String res) {
                hideLoading();
                Log.e(TAG, "sixin list data: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        response = JSON.parseObject(res, SiXinResult.class);
                        // The clear happens only after a status-1 response, so a failed refresh
                        // keeps the old items on screen.
                        if (refresh) { //刷新 清除数据 滚动到顶部
                            recyclerView.scrollToPosition(0);
                            messages.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (!response.getData().isEmpty()) {
                            messages.addAll(response.getData());
                            adapter.notifyDataSetChanged();

                            if (page == 0) {
                                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                manager.scrollToPositionWithOffset(0, 0);//通过LayoutManager滚到到第一项
                                manager.setStackFromEnd(false);
                            } else {
                                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // The scroll target is derived from the page number. After page 1
                                // loads, the target is 1*10-4 = 6; after page 2 it is 2*10-4 = 16.
                                // Stack-from-end is then switched on.
                                int position = (page * 10) - 4;
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                manager.scrollToPositionWithOffset(position, 0);
                                manager.setStackFromEnd(true);
                            }
                        }
//标记为已读
                        markUnreadAsRead();
                    }
                    // Because 1 != status is tested first, response is read only when this reply
                    // parsed successfully. For example, if page 3 comes back empty, page returns
                    // to 2 and the next pull-up requests 3 again.
                    if (!refresh && (1 != status || response.getData().isEmpty())) page--;
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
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

    private void markUnreadAsRead() {
        // Only an isread value of exactly 1 counts as read. Any other value fires a separate
        // markMessageRead request, and each request shows and hides the loading indicator on its
        // own.
        for (int i = 0; i < response.getData().size(); i++) {
            if (response.getData().get(i).getIsread() != 1) {
                markMessageRead(response.getData().get(i).getMid());
            }
        }
    }

    /**
     * Sends only "mid". The reply is parsed for "status" and "info" but neither is acted on, so a
     * rejected update leaves the message flagged unread until a later load marks it again.
     */
    private void markMessageRead(int messageId) {

        showLoading(true);
        Map params = new HashMap();
        params.put("mid", "" + messageId);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/setMsgReaded", params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(String res) {
                hideLoading();
                Log.e(TAG, "SIXIN_READ_SET: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                } catch (JSONException e) {
                    hideLoading();
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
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


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //写私信返回
        if (resultCode == RESULT_OK && requestCode == 1008) {
            page = 0;
            loadMessages(true);
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.hideSoftInput(this);
                this.finish();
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
    public void onItemClick(View view, String position) {
        Log.e(TAG, "onItemClick: 第 " + position + " 条");


    }

    @Override
    public void onReply(View view, String position) {
        Log.e(TAG, "onItemGZClick: 第 " + position + " 条 :  ");

        Intent intent = new Intent(this, WriteSiXinActivity.class);
        intent.putExtra("aid", "" + messages.get(Integer.parseInt(position)).getId());
        intent.putExtra("mid", "" + messages.get(Integer.parseInt(position)).getMid());
        startActivityForResult(intent, 1008);

    }
}
