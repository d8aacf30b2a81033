/*
 * Shows the user's paged list of "at me" messages and keeps the server's read flags updated. A
 * pull from the top resets page to 0 and replaces the list. A pull from the bottom increments page
 * first and appends, then steps page back if the request fails or returns no items. After each
 * parsed response, every item in the last stored result whose isread is not 1 gets its own read
 * request. Tapping a row opens QuanDetailActivity for that message.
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
import com.jallelor.modou.adapter.AtMeAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.AtMeResult;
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

public class AtMeListActivity extends BaseActivity implements View.OnClickListener,
        AtMeAdapter.OnItemClickListener {

    private static final String TAG = "AtMeListActivity";

    private AtMeAdapter adapter;

    private SwipyRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Zero-based page index shared by the refresh listener and the load callbacks. It is raised
     * optimistically before a bottom load.
     */
    private int page = 0;

    /**
     * The adapter holds this same list instance, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<AtMeResult.DataBean> dataList;

    private ImageView backButton;
    private String emptyText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_at_me_list);
        initViews();
        bindListeners();
        // The first load behaves as a top refresh with page 0.
        loadAtMeList(true);
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.content_list);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        dataList = new ArrayList<>();
        adapter = new AtMeAdapter(dataList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));
        adapter.setClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // Any other direction is ignored and does not start a load.
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadAtMeList(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadAtMeList(false);
                        break;
                }
            }
        });
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
    }


    /**
     * The last successfully parsed response, which markUnreadAsRead reads after the list callback.
     */
    AtMeResult result;

    /**
     * 加载@我的列表
     *
     * @param refresh 下拉刷新或上拉加载更多
     */
    private void loadAtMeList(final boolean refresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("aid", PrefsHelper.getString(this, "uid"));
        params.put("isread", "2");
        // The page index travels as a decimal string, for example "2".
        params.put("page", page + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/getAtMeList", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String responseInfo) {
                hideLoading();
                Log.e(TAG, "at me list data: " + responseInfo);

                try {
                    JSONObject jsonObject = new JSONObject(responseInfo);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    // Only status 1 is parsed into result. Any other status leaves the list and
                    // result as they were.
                    if (1 == status) {
                        result = JSON.parseObject(responseInfo, AtMeResult.class);
                        // A refresh scrolls to the top and empties the list before the new page is
                        // appended.
                        if (refresh) {
                            recyclerView.scrollToPosition(0);
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        // An empty page leaves the list untouched.
                        if (!result.getData().isEmpty()) {
                            dataList.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            if (page == 0) {
                                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                manager.scrollToPositionWithOffset(0, 0);
                                manager.setStackFromEnd(false);
                            } else {
                                // 滚动到新加载的一页附近
                                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // Assumes pages of 10 rows and lands a few rows before the new
                                // page starts. For example, page 1 gives position 6 and page 2
                                // gives position 16.
                                int position = page * 10 - 4;
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                manager.scrollToPositionWithOffset(position, 0);
                                manager.setStackFromEnd(true);
                            }
                        }
                    }
                    // Undoes the optimistic increment, so the next bottom pull asks for the same
                    // page again. For example, a request for page 3 that returns nothing leaves
                    // page at 2. When status is not 1, short-circuiting skips result.getData().
                    if (!refresh && (1 != status || result.getData().isEmpty())) page--;

                    refreshLayout.setRefreshing(false);
                    // Runs after every parsed response, including top refreshes.
                    markUnreadAsRead();
                } catch (JSONException e) {
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // A failed bottom load rolls page back, the same way an empty load does.
                if (!refresh) page--;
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

    /**
     * Sends one request per unread item in the latest result. It returns at once if nothing has
     * parsed yet.
     */
    private void markUnreadAsRead() {
        if (result == null) {
            return;
        }
        for (int i = 0; i < result.getData().size(); i++) {
            if (result.getData().get(i).getIsread() != 1) {
                markAsRead(result.getData().get(i).getTid());
            }
        }
    }

    /**
     * Asks the server to mark one message as read. The response is only parsed and logged, and the
     * list is not changed.
     */
    private void markAsRead(int tid) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("tid", tid + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/setHfReaded", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "AT_ME_READ_SET data: " + result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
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
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) { // Handle the click for views
        switch (v.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.close(this);
                finish();
                break;
            default:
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
        Log.e(TAG, "onAtMeItemClick: 第 " + position + " 条");

        Intent quanIntent = new Intent(this, QuanDetailActivity.class);
        quanIntent.putExtra("tid", (dataList.get(Integer.parseInt(position)).getTid()) + "");
        quanIntent.putExtra("aid", (dataList.get(Integer.parseInt(position)).getId()) + "");
        startActivity(quanIntent);
    }
}
