/*
 * Shows a paged list fetched for the stored uid. Pulling down reloads page 0 through loadList and
 * pulling up appends the next page. Tapping a row opens MyHomeInfoActivity for that row's id.
 * Tapping its follow button records the button and id and sends an unfollow request, and a
 * successful unfollow reloads the whole list from page 0. page, result and dataList are shared
 * between the refresh listener and the request callbacks.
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
import com.jallelor.modou.adapter.FollowAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.GZListResult;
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

public class GZListActivity extends BaseActivity implements View.OnClickListener, FollowAdapter.OnFollowClickListener,
        FollowAdapter.OnItemClickListener {
    private static final String TAG = "GZListActivity";
    /**
     * Zero-based page number sent with each list request. A bottom pull increments it before
     * loading, loadList rolls it back on a failed or empty load, and a successful unfollow resets
     * it to 0.
     */
    private int page = 0;
    private Boolean pending = false;
    private ArrayList<GZListResult.DataBean> dataList;
    /**
     * Last list response parsed with status 1; the rollback check in loadList only reads it right
     * after a status-1 parse has replaced it.
     */
    private GZListResult result;

    private RecyclerView contentList;
    private FollowAdapter adapter;
    private SwipyRefreshLayout swipeRefresh;
    private ImageView backView;

    /**
     * Id of the row whose follow button was tapped last, set in onFollowClick and sent as bgaid by
     * unfollow.
     */
    private String targetId;
    private TextView followButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gz_list);
        initViews();
        initListeners();
        // The first load runs with page 0 and refresh=true, so the list starts empty and is filled
        // from the top.
        loadList(true);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_iv);

        contentList = (RecyclerView) findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        dataList = new ArrayList<>();
        adapter = new FollowAdapter(dataList, this);
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));
        adapter.setItemListener(this);
        adapter.setFollowListener(this);
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        // A top pull restarts from page 0 and replaces the rows instead of
                        // appending.
                        page = 0;
                        loadList(true);
                        break;
                    case BOTTOM:
                        // Incremented before the request so the next page is sent; loadList
                        // decrements it again when that page comes back empty or fails.
                        page++;
                        loadList(false);
                        break;
                }
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void initListeners() {
        backView.setOnClickListener(this);
    }

    /**
     * refresh=true clears dataList before adding the response and false appends to it. Every
     * callback hides the loading indicator, so it clears on success, error and cancellation alike.
     */
    private void loadList(final boolean refresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("id", PrefsHelper.getString(this, "uid"));
        params.put("page", page + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/gzList", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(TAG, "guanzu list data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        result = JSON.parseObject(response, GZListResult.class);
                        // Scrolling to the top and clearing before the add means an empty first
                        // page, or a reload after the last unfollow, leaves an empty list.
                        if (refresh) {
                            contentList.scrollToPosition(0);
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (!result.getData().isEmpty()) {
                            dataList.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            // The first page anchors the list at item 0 with stackFromEnd off.
                            // Later pages jump to item page*10-4 with stackFromEnd on; page 3, for
                            // example, gives item 26 with offset 0.
                            if (page == 0) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                layoutManager.setStackFromEnd(false);

                            } else {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                int position = page * 10 - 4;
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                layoutManager.setStackFromEnd(true);

                            }
                        }
                    }
                    // Undoes a bottom pull's increment when the server rejects it or returns no
                    // rows. Because status is tested first, result is only read when this response
                    // has just set it, and refresh loads never change page here.
                    if (!refresh && (1 != status || result.getData().isEmpty())) page--;
                    swipeRefresh.setRefreshing(false);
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
                // A failed load-more rolls page back so the next bottom pull asks for the same
                // page.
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
     * Removes the relation from the stored uid to targetId. On status 1 it resets page and reloads
     * with refresh=true instead of restyling followButton, so the list is rebuilt from the
     * server's current data. Other statuses, parse failures and errors leave the list as it was.
     */
    private void unfollow() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(this, "uid"));
        params.put("bgaid", "" + targetId);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/delGuanz", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(TAG, "Cannel  GZ data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        page = 0;
                        loadList(true);
                    }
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


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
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
    public void onItemClick2(View view, String position) {
        Log.e(TAG, "onItemClickGZ: 第 " + position + " 条");

        Intent intent = new Intent(this, MyHomeInfoActivity.class);
        intent.putExtra("aid", "" + dataList.get(Integer.parseInt(position)).getId());
        startActivity(intent);
    }

    @Override
    public void onFollowClick(View view, String position) {
        followButton = (TextView) view;
        targetId = "" + dataList.get(Integer.parseInt(position)).getId();

        Log.e(TAG, "onItemGZClick: 第 " + position + " 条 byid:  " + targetId);

        unfollow();
    }
}
