/*
 * Shows a paged list of users fetched for the stored uid and lets each row be followed or
 * unfollowed. Pulling down at the top resets page to 0 and calls loadList with refresh=true, while
 * pulling up at the bottom advances page and appends. A follow-button tap stores that row's button
 * and id in followButton and targetId. checkFollow then asks the server for the current relation
 * and calls follow or unfollow, which restyle the stored button when they succeed. Releasing a
 * finger on the list also starts a custom smooth scroll through scrollToPosition.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.FansAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.FSListResult;
import com.jallelor.modou.http.ISGZResult;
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

public class FSListActivity extends BaseActivity implements View.OnClickListener, FansAdapter.OnFollowClickListener,
        FansAdapter.OnItemClickListener {
    private static final String TAG = "FSListActivity";
    /**
     * Zero-based page number sent with every list request. A bottom pull increments it before
     * loading, and loadList undoes the increment when that load fails or returns no rows, so the
     * next pull asks for the same page again.
     */
    private int page = 0;
    private Boolean pending = false;
    private ArrayList<FSListResult.DataBean> dataList;
    /**
     * Holds the last list response parsed with status 1; the page rollback in loadList only reads
     * it right after a status-1 parse has replaced it.
     */
    private FSListResult result;
    private RecyclerView contentList;
    private FansAdapter adapter;
    private SwipyRefreshLayout swipeRefresh;
    private ImageView backView;

    /**
     * Id of the row whose follow button was tapped last. It is set in onFollowClick2 and read by
     * checkFollow, follow and unfollow, so all three requests act on whichever row was tapped most
     * recently.
     */
    private String targetId;
    /**
     * The tapped row's follow button; follow and unfollow restyle this view when their request
     * returns status 1.
     */
    private TextView followButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fs_list);
        initViews();
        initListeners();
        // The first load runs with page still 0 and refresh=true, so the list is cleared and
        // filled from the top.
        loadList(true);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.back_iv);

        contentList = (RecyclerView) findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        dataList = new ArrayList<>();
        adapter = new FansAdapter(dataList, this);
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
                        // A top pull always restarts from page 0 whatever page had been reached,
                        // and refresh=true makes loadList replace the rows instead of appending.
                        page = 0;
                        loadList(true);
                        break;
                    case BOTTOM:
                        // Incremented before the request so loadList sends the next page number,
                        // e.g. 1 after the first page; loadList takes it back to 0 if that page is
                        // empty or the request fails.
                        page++;
                        loadList(false);
                        break;
                }
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Every finger release runs scrollToPosition with target item 4 and a step of one third of
        // the screen height, e.g. 640 px on a 1920 px tall display. Returning false lets the
        // RecyclerView still handle the event for its own scrolling.
        contentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    scrollToPosition(4, dm.heightPixels/3);
                }
                return false;
            }
        });
    }

    /**
     * Smooth-scrolls by the index of the last visible item times offset. For example, last visible
     * index 6 with offset 640 gives 3840 px. When the last visible index is 0 the distance is 0,
     * so the list does not move, yet the listener added below stays registered until a later
     * scroll reaches the target.
     */
    private void scrollToPosition(final int position, int offset) {

        final LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
        int distance = layoutManager.findLastVisibleItemPosition() * offset;

        // stops the scroll once the list has reached the position after the given one (replacing an earlier one still waiting)
        contentList.clearOnScrollListeners();
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Compares against position+1, the item just past the target; with position 4 the
                // stop fires when index 5 becomes the last visible item. Removing the listener
                // here keeps it from acting on later, unrelated scrolls.
                if (layoutManager.findLastVisibleItemPosition() == position+1) {
                    contentList.smoothScrollBy(0, 0);
                    contentList.removeOnScrollListener(this);
                }
            }
        });

        contentList.smoothScrollBy(0,distance);
    }

    private void initListeners() {
        backView.setOnClickListener(this);
    }

    /**
     * refresh=true replaces dataList with the response and false appends to it. The loading
     * indicator is shown at the start and hidden from every callback, so it clears whether the
     * request succeeds, fails or is cancelled.
     */
    private void loadList(final boolean refresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("id", PrefsHelper.getString(this, "uid"));
        // page is sent as decimal text, e.g. "0" for the first page and "2" after two bottom
        // pulls.
        params.put("page", page + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/fsList", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(TAG, "FS list data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without a status or info key throws JSONException, which the
                    // catch below handles by hiding the loading indicator and stopping the refresh
                    // spinner.
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        result = JSON.parseObject(response, FSListResult.class);
                        // On refresh the list is scrolled to the top and emptied before the new
                        // rows are added, so an empty first page leaves the list empty rather than
                        // showing stale rows.
                        if (refresh) {
                            contentList.scrollToPosition(0);
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if (!result.getData().isEmpty()) {
                            dataList.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            // After the first page the list is anchored at item 0 with
                            // stackFromEnd off. Later pages jump to item page*10-4 and turn
                            // stackFromEnd on; for page 2 that is item 16 with offset 0.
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
                    // Undoes the increment from a bottom pull when the server rejects it or
                    // returns no rows. status is tested first, so result.getData() is only reached
                    // when this response has just set result. Refresh loads never change page
                    // here.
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
                // A failed load-more also rolls page back, so the same page is requested on the
                // next bottom pull.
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
     * Sends a follow request from the stored uid to targetId. On status 1 the stored followButton
     * gets the filled background, white text and the unfollow label. Any other status, a parse
     * failure or a network error leaves the button as it was.
     */
    private void follow() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(this, "uid"));
        params.put("bgaid", "" + targetId);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/addGuanz", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(TAG, "Set GZ data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        // The theme-taking getDrawable overload is used from M upward and the
                        // single-argument one below it; both load the same drawable.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail, null));
                        } else {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail));
                        }
                        followButton.setTextColor(getResources().getColor(R.color.white));
                        followButton.setText("取消关注");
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

    /**
     * Reverses follow. On status 1 it restores the bordered background, the title colour and the
     * follow label on followButton, so one button alternates between the two looks.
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
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red, null));
                        } else {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red));
                        }
                        followButton.setTextColor(getResources().getColor(R.color.title_color1));
                        followButton.setText("关注");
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

    /**
     * Asks the server for the relation between the stored uid and targetId and picks the action
     * from the reply. Data 2 or 3 leads to unfollow and any other value to follow, so a single tap
     * toggles the state. A non-1 status, a null parse or a network error sends nothing further.
     */
    private void checkFollow() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(this, "uid"));
        params.put("bgaid", "" + targetId);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/hasGuanz", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(TAG, "is GZ data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        ISGZResult result = JSON.parseObject(response, ISGZResult.class);
                        if (result != null) {
                            if (result.getData() == 2 || result.getData() == 3) {
                                unfollow();
                            } else {
                                follow();
                            }
                        }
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
    public void onFollowClick2(View view, String position) {
        followButton = (TextView) view;
        targetId = "" + dataList.get(Integer.parseInt(position)).getId();

        if (!PrefsHelper.getString(this, "uid").equals(targetId)) {
            checkFollow();
        }

        Log.e(TAG, "onItemGZClick: 第 " + position + " 条 byid:  " + targetId);
    }

    @Override
    public void onItemClick3(View view, String position) {
        Log.e(TAG, "onItemClickFS: 第 " + position + " 条");

        Intent intent = new Intent(this, MyHomeInfoActivity.class);
        intent.putExtra("aid", "" + dataList.get(Integer.parseInt(position)).getId());
        startActivity(intent);
    }
}
