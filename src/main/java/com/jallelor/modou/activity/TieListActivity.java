/*
 * Lists posts for the current account using a paged request, filtered by the "typeid" extra: "1"
 * sends isMyAdd, "2" sends isMyReply, "3" sends isDaren, and any other value sends no filter flag.
 * Pulling down reloads page 0 and replaces the list, while pulling up advances the page and
 * appends. A page counter is incremented optimistically and rolled back on failure. Tapping a post
 * sends a user with an empty stored "uid" to LoginActivity; otherwise it opens MyHomeInfoActivity
 * with that post's aid.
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
import com.jallelor.modou.adapter.PostListAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.ResponeListlResult;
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
 * 帖子列表
 */

public class TieListActivity extends BaseActivity implements View.OnClickListener, PostListAdapter.OnItemClickListener {

    private static final String TAG = "TieListActivity";
    /**
     * Holds the last successfully parsed response. The posts are read from its data's tiez list.
     */
    ResponeListlResult response;
    private RecyclerView recyclerView;
    private PostListAdapter adapter;
    /**
     * Shared by reference with the adapter and changed in place, with notifyDataSetChanged called
     * after each change.
     */
    private ArrayList<ResponeListlResult.DataBean.TiezBean> tieList;
    private SwipyRefreshLayout refreshLayout;
    private ImageView backButton;

    private String text = "";
    /**
     * Read from the "typeid" extra. loadList calls equals on it, so the launching Intent must
     * supply it or the load throws NullPointerException.
     */
    private String typeId;
    private String extra;

    /**
     * A zero-based page number sent with each request. It is raised before a BOTTOM pull and
     * lowered again when that load errors, returns a status other than 1, or returns no posts.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tie_list);

        Intent intent = this.getIntent();
        if (intent != null) {
            typeId = intent.getStringExtra("typeid");
        }

        initViews();
        initListeners();

        loadList(true);
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.content_list);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);

        tieList = new ArrayList<>();

        adapter = new PostListAdapter(tieList, this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));
        adapter.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP sets page to 0 and clears the list once the response succeeds. BOTTOM
                // increments page first, so the request asks for the next page.
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadList(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadList(false);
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


    private void loadList(final boolean refresh) {

        showLoading(true);

        Map params = new HashMap();
        params.put("aid", PrefsHelper.getString(this, "uid"));

        // Exactly one filter flag is added, and only for the values 1 to 3. Any other typeId sends
        // only "aid" and "page".
        if (typeId.equals("1")) {
            params.put("isMyAdd", "true");
        } else if (typeId.equals("2")) {
            params.put("isMyReply", "true");
        } else if (typeId.equals("3")) {
            params.put("isDaren", "true");
        }

        params.put("page", "" + page);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Lists/getListData", params, new Callback.CommonCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // Undoes the increment from the BOTTOM pull so that the next pull-up retries the
                // same page.
                if (!refresh) page--;
                throwable.printStackTrace();
            }

            @Override
            public void onSuccess(String res) {
                hideLoading();
                Log.e(TAG, "tie list" + typeId + " data: " + res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        // The full response is parsed again with fastjson into ResponeListlResult
                        // once the status check has passed.
                        response = JSON.parseObject(res, ResponeListlResult.class);
                        // The list is cleared only after a status-1 reply, so a failed refresh
                        // leaves the old posts visible.
                        if (refresh) { //刷新 清除数据 滚动到顶部
                            recyclerView.scrollToPosition(0);
                            tieList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (!response.getData().getTiez().isEmpty()) {
                            tieList.addAll(response.getData().getTiez());
                            adapter.notifyDataSetChanged();

                            if (page == 0) {
                                //通过LayoutManager滚到到第一项
                                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                manager.scrollToPositionWithOffset(0, 0);  //位置偏移 都不要
                                manager.setStackFromEnd(false);
                            } else {  //保持当前位置
                                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // After page 2 loads, the target is 2*10-4 = 16; after page 1 it
                                // is 6. Stack-from-end is then switched on.
                                int position = (page * 10) - 4;
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                manager.scrollToPositionWithOffset(position, 0);
                                manager.setStackFromEnd(true);
                            }
                        }
                    }
                    // The status test comes first, so response is read only when this reply parsed
                    // with status 1. For example, an empty page 4 moves page back to 3.
                    if (!refresh && (1 != status || response.getData().getTiez().isEmpty())) page--;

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


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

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
        // The position is a String index into tieList and is parsed with Integer.parseInt when a
        // logged-in user taps a post.
        Log.e(TAG, "onItemClick: 第 " + position + " 条");

        //是否登录
        if ("".equals(PrefsHelper.getString(this, "uid"))) {
            this.startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, MyHomeInfoActivity.class);
            intent.putExtra("aid", "" + tieList.get(Integer.parseInt(position)).getAid());
            startActivity(intent);
        }
    }


}
