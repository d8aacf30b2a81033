/*
 * Shows a paged list of entries fetched from the server, where a pull down reloads from the first
 * page and a pull up appends the next one. onCreate builds the list and starts the first load.
 * After that, the swipe listener moves the shared page counter and calls loadHotList, whose
 * callback either replaces or extends dataList, the list handed to the adapter. Tapping a row
 * opens that row's home page when a uid is stored, and otherwise opens the login screen.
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
import com.jallelor.modou.adapter.HotAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.HotListResult;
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

public class HotListActivity extends BaseActivity implements View.OnClickListener, HotAdapter.OnItemClickListener {
    private static final String TAG = "TieListActivity";

    private RecyclerView contentList;
    private SwipyRefreshLayout swipeRefresh;
    private ImageView backImageView;

    private HotAdapter adapter;

    private String title;
    private String tid;
    private String emptyText = "";
    /**
     * Zero-based page index sent with every request. A top pull resets it to 0, a bottom pull
     * raises it before the request, and the callbacks lower it again when that page brings
     * nothing.
     */
    private int page = 0;
    /**
     * Backing list passed to HotAdapter. It is only changed in place, by clear and addAll, each
     * followed by notifyDataSetChanged.
     */
    private ArrayList<HotListResult.DataBean> dataList;
    private HotListResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tie_list);

        initViews();
        initListeners();
        loadHotList(true);
    }

    private void initViews() {

        backImageView = (ImageView) findViewById(R.id.back_iv);
        contentList = (RecyclerView) findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);

        dataList = new ArrayList<>();
        adapter = new HotAdapter(dataList, this);
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));
        adapter.setItemListener(this);

        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        // A top pull restarts from page 0 and replaces the list.
                        page = 0;
                        loadHotList(true);
                        break;
                    case BOTTOM:
                        // Raised before the request so the bottom pull asks for the next page. For
                        // example, page 1 becomes 2 and is set back to 1 in the callback if page 2
                        // fails or is empty.
                        page++;
                        loadHotList(false);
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

    /**
     * When refresh is true the list is replaced and scrolled to the top; when false the rows are
     * appended. The page field is read at call time, so callers must set it before calling.
     */
    private void loadHotList(final boolean refresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        Log.e("mytest", "tid      page   " + page);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Lists/getJHList", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        hideLoading();
                        Log.e(TAG, "hot list onSuccess: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            jsonObject.getString("info");

                            // Only status 1 is treated as data; any other status leaves the list
                            // as it was.
                            if (1 == status) {
                                result = JSON.parseObject(response, HotListResult.class);

                                // Clearing only here, after the response has arrived, keeps the
                                // old rows on screen while the reload is in flight.
                                if (refresh) {
                                    contentList.scrollToPosition(0);
                                    dataList.clear();
                                }


                                dataList.addAll(result.getData());
                                adapter.notifyDataSetChanged();

                            }
                            // Undoes the earlier page++ when an append got an error status or no
                            // rows, so the next bottom pull retries the same index. When status is
                            // not 1 the condition stops before result is read.
                            if (!refresh && (1 != status || result.getData().isEmpty())) page--;
                            swipeRefresh.setRefreshing(false);

                        } catch (JSONException e) {
                            hideLoading();
                            Log.e("mytest", "result error:" + e.toString());
                            swipeRefresh.setRefreshing(false);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean isOnCallback) {
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                        // A failed request also undoes the increment for appends; a failed refresh
                        // leaves page at 0.
                        if (!refresh) page--;
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {
                        hideLoading();
                    }

                    // xUtils calls onFinished after success, error or cancel, so the loading
                    // indicator is hidden on every path.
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

    /**
     * A uid equal to the empty string counts as not logged in. LoginActivity writes the uid under
     * this same key after a successful login.
     */
    @Override
    public void onItemClick6(View view, String position) {
        if ("".equals(PrefsHelper.getString(this, "uid"))) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            Intent intent = new Intent(this, MyHomeInfoActivity.class);
            // The string position is parsed back to an int to find the tapped row in dataList, and
            // that row's aid is passed on as a string extra.
            intent.putExtra("aid", dataList.get(Integer.parseInt(position)).getAid()+"");
            startActivity(intent);
        }


    }
}
