/*
 * Shows a paged list of posts for the user id stored under "uid", fetched from the server, with
 * pull-down to reload from page 0 and pull-up to append the next page. The refresh listener sets
 * page before calling loadList, and loadList's callbacks roll page back when a load-more fails or
 * brings nothing, so the next pull-up asks for the same page again. Rows live in dataList, which
 * the adapter shares, and tapping a row opens QuanDetailActivity with that row's tid and aid.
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
import com.jallelor.modou.adapter.TieListAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.MyCangListlResult;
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

public class MyCangListActivity extends BaseActivity implements View.OnClickListener, TieListAdapter.OnItemClickListener {
    private static final String TAG = "MyCangListActivity";

    private ImageView backIv;

    private RecyclerView contentList;
    private SwipyRefreshLayout swipeRefresh;
    private TieListAdapter adapter;
    /**
     * The adapter holds this same list, so it is only cleared and appended in place, never
     * replaced, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<MyCangListlResult.DataBean> dataList;
    private String text = "";
    /**
     * Zero-based page number sent to the server; set by the refresh listener before each load and
     * decremented again when an appended page fails or comes back empty.
     */
    private int page = 0;

    /**
     * Last parsed response, kept between loads and read again by the page rollback check after
     * each reply.
     */
    MyCangListlResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tie_list);
        initViews();
        initListeners();

        // The first load runs as a refresh, so it starts from page 0 on an empty list.
        loadList(true);
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.back_iv);

        contentList = (RecyclerView) findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);

        dataList = new ArrayList<>();
        adapter = new TieListAdapter(dataList, this);
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));

        adapter.setOnItemClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                // Pulling from the top restarts at page 0 and replaces the list; pulling from the
                // bottom asks for the next page and appends it.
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
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void initListeners() {
        backIv.setOnClickListener(this);
    }

    /**
     * refresh true clears the list before adding the reply's rows; false appends them and lets a
     * failed or empty reply undo the page increment the caller made.
     */
    private void loadList(final boolean refresh) {
        showLoading(true);

        Map<String, String> param = new HashMap<>();
        // The stored "uid" value is sent under the key "aid", and the page goes as a decimal
        // string.
        param.put("aid", PrefsHelper.getString(this, "uid"));
        param.put("page", "" + page);


        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getCangList", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "my cang list data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {

                        MyCangListActivity.this.result = JSON.parseObject(result, MyCangListlResult.class);

                        // The list is cleared only after a successful reply, so a failed refresh
                        // leaves the old rows on screen.
                        if (refresh) {
                            contentList.scrollToPosition(0);
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (!MyCangListActivity.this.result.getData().isEmpty()) {
                            dataList.addAll(MyCangListActivity.this.result.getData());
                            adapter.notifyDataSetChanged();
                            // Page 0 is shown from the top with normal stacking; later pages jump
                            // to page * 10 - 4 and stack from the end, e.g. page 2 scrolls to
                            // position 16.
                            if (page == 0) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager)contentList.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                layoutManager.setStackFromEnd(false);
                            }
                            else {
                                LinearLayoutManager layoutManager = (LinearLayoutManager)contentList.getLayoutManager();
                                int position = page * 10 - 4;
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                layoutManager.setStackFromEnd(true);

                            }
                        }

                    }
                    // For a load-more, a status other than 1 or empty data undoes the page++ from
                    // the refresh listener; e.g. with pages 0 and 1 loaded and page 2 empty, page
                    // goes back to 1 and the next pull-up requests page 2 again.
                    if (!refresh && (1 != status || MyCangListActivity.this.result.getData().isEmpty())) page--;
                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    swipeRefresh.setRefreshing(false);
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                swipeRefresh.setRefreshing(false);
                // A network failure on load-more rolls page back the same way; a failed refresh
                // leaves page at 0.
                if (!refresh) page--;
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                // onFinished hides the loading indicator after every outcome, including a cancel.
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
        switch (v.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.close(this);
                this.finish();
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
        Log.e(TAG, "onItemClick: 第 " + position + " 条");
        Intent intent = new Intent(this, QuanDetailActivity.class);
        intent.putExtra("tid", "" + dataList.get(Integer.parseInt(position)).getTid());
        intent.putExtra("aid", "" + dataList.get(Integer.parseInt(position)).getAid());

        startActivity(intent);
    }
}
