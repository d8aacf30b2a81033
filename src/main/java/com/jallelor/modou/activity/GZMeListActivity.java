/*
 * Shows a paged list of follow messages for the current user and lets the user open a sender's
 * profile or toggle following from each row. loadList fetches one page for the stored uid and the
 * page counter, then replaces or extends the adapter's list and sets the scroll position. It then
 * calls markUnreadAsRead, which sends a read request for each unread item of that page. Tapping a
 * row's follow view stores that view and the row's gzid, and checkFollowStatus then calls
 * followUser or unfollowUser, which restyle the stored view on success.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.GzMeListAdapter;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.ISGZResult;
import com.jallelor.modou.http.MsgGZMeResult;
import com.jallelor.modou.update.ActivityCollector;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click target for the back button and as both the row listener and the follow
 * listener of the adapter.
 */
public class GZMeListActivity extends BaseActivity implements View.OnClickListener, GzMeListAdapter.OnAttentionClickListener, GzMeListAdapter.OnItemClickListener {

    private static final String LOG_TAG = "GZMeListActivity";

    private ImageView backButton;
    private RecyclerView contentList;
    /**
     * Backing list shared with the adapter; it is cleared and appended in place and never
     * replaced, so the adapter always sees the same instance.
     */
    private ArrayList<MsgGZMeResult.DataBean> dataList;
    private GzMeListAdapter adapter;
    private SwipyRefreshLayout swipeRefresh;
    /**
     * Zero-based page index sent with each list request; it goes up before a load-more and is
     * rolled back when that load brings nothing.
     */
    private int page = 0;

    /**
     * gzid of the row whose follow view was tapped last, sent as bgaid by the follow requests.
     */
    private int selectedGzId;

    /**
     * Most recently parsed successful page, read by markUnreadAsRead; it stays null until a
     * response with status 1 arrives.
     */
    private MsgGZMeResult result;

    /**
     * Follow view of the last tapped row; followUser and unfollowUser restyle this view on
     * success, so it must be set before checkFollowStatus runs.
     */
    private TextView followButton;

    private Boolean pending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_me_list);

        initViews();
        initListeners();

        // The first load replaces the list and starts from page 0.
        loadList(true);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_iv);

        contentList = (RecyclerView) findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);

        dataList = new ArrayList<>();
        // The adapter gets the same list instance, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        adapter = new GzMeListAdapter(dataList, this);

        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));
        adapter.setOnItemClickListener(this);
        adapter.setOnAttentionClickListener(this);

        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        // A top pull goes back to page 0 and replaces the list.
                        page = 0;
                        loadList(true);
                        break;
                    case BOTTOM:
                        // A bottom pull raises the counter before the request so the next page is
                        // asked for; loadList lowers it again if nothing comes back.
                        page++;
                        loadList(false);
                        break;
                }
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

    }

    private void initListeners() {
        backButton.setOnClickListener(this);
    }


    /**
     * With isRefresh true the list is cleared before the response items are added; with false they
     * are appended. The request sends the stored uid, isread 2 and the current page. The response
     * must carry an integer status and a string info, and only status 1 is parsed into a
     * MsgGZMeResult.
     */
    private void loadList(final boolean isRefresh) {
        showLoading(true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", PrefsHelper.getString(this, "uid"));
        map.put("isread", "2");
        map.put("page", page + "");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/getGuanzList", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(LOG_TAG, "msg gz me list data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int status = jsonObject.getInt("status");
                    final String message = jsonObject.getString("info");
                    if (1 == status) {
                        result = JSON.parseObject(response, MsgGZMeResult.class);

                        // Clearing only after a successful response keeps the old rows on screen
                        // while a refresh is running or when it fails.
                        if (isRefresh) {
                            contentList.scrollToPosition(0);
                            dataList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (!result.getData().isEmpty()) {
                            dataList.addAll(result.getData());
                            adapter.notifyDataSetChanged();

                            // Page 0 is shown from the top; a later page jumps near the start of
                            // the rows just appended.
                            if (page == 0) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                layoutManager.setStackFromEnd(false);
                            } else {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                // Example: page 1 gives position 6 and page 2 gives 16, four rows
                                // before each multiple of ten.
                                final int position = page * 10 - 4;
                                Log.e(LOG_TAG, "position: " + position + "  page:" + page);
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                layoutManager.setStackFromEnd(true);

                            }
                        }
                    }
                    // A failed or empty load-more moves the counter back, so the next bottom pull
                    // asks for the same page. Example: page goes from 2 to 3, the response is
                    // empty, and page returns to 2. When status is not 1 the condition
                    // short-circuits before result is read, which matters when result is still
                    // null.
                    if (!isRefresh && (1 != status || result.getData().isEmpty())) page--;
                    swipeRefresh.setRefreshing(false);
                    // Runs after every parsed response, including those with a status other than
                    // 1, and then works on the page stored earlier.
                    markUnreadAsRead();
                } catch (JSONException e) {
                    hideLoading();
                    swipeRefresh.setRefreshing(false);
                    Log.e(LOG_TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                swipeRefresh.setRefreshing(false);
                if (!isRefresh) page--;
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

        });
    }


    /**
     * Sends one setGzRead request for each item of the last stored page whose isread is not 1. The
     * requests are not ordered or awaited, and their outcome is only logged.
     */
    private void markUnreadAsRead(){
        // No list has been loaded yet when the first request did not succeed
        if (result == null) {
            return;
        }
        for (int i = 0; i < result.getData().size(); i++){
            if (result.getData().get(i).getIsread() != 1){
                setGzRead(result.getData().get(i).getGzid());
            }
        }
    }

    /**
     * Marks one follow record as read by its gzid; the response is parsed only for the log and
     * leaves the list untouched.
     */
    private void setGzRead(int id){
        showLoading(true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("gzid", id + "");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/setGuanzReaded", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(LOG_TAG, "GZ_READ_SET: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int status = jsonObject.getInt("status");
                    final String message = jsonObject.getString("info");
                } catch (JSONException e) {
                    hideLoading();
                    Log.e(LOG_TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

        });
    }



    /**
     * Asks whether the current user (gaid) already follows the selected record (bgaid), then
     * toggles. A data value of 2 or 3 leads to unfollowUser and any other value to followUser.
     * Nothing happens when status is not 1 or the JSON cannot be read.
     */
    private void checkFollowStatus() {
        showLoading(true);


        Map<String, String> map = new HashMap<String, String>();
        map.put("gaid", PrefsHelper.getString(this, "uid") + "");
        String gaidText = "gaid" + PrefsHelper.getString(this, "uid");

        map.put("bgaid", selectedGzId + "");
        String paramsText = gaidText + "bgaid" + selectedGzId;

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/hasGuanz", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(LOG_TAG, "is GZ data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int status = jsonObject.getInt("status");
                    final String message = jsonObject.getString("info");
                    if (1 == status) {
                        ISGZResult result = JSON.parseObject(response, ISGZResult.class);
                        if (result != null) {
                            // Example: data 2 sends the delete request, so a tap on a followed row
                            // unfollows; data 0 sends the add request instead.
                            if (result.getData() == 2 || result.getData() == 3) {
                                unfollowUser();
                            } else {
                                followUser();
                            }
                        }
                    }

                } catch (JSONException e) {
                    hideLoading();
                    Log.e(LOG_TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

        });
    }

    /**
     * Sends the add-follow request for selectedGzId. On status 1 it gives the stored follow view
     * the filled background, white text and the cancel label.
     */
    private void followUser() {
        showLoading(true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("gaid", PrefsHelper.getString(this, "uid") + "");
        map.put("bgaid", selectedGzId + "");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/addGuanz", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(LOG_TAG, "Set GZ data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int status = jsonObject.getInt("status");
                    final String message = jsonObject.getString("info");
                    if (1 == status) {

                        // getDrawable with a theme argument exists from API 23, so older devices
                        // use the single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail, null));
                        } else {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail));
                        }
                        followButton.setTextColor(getResources().getColor(R.color.white));

                        followButton.setText("取消关注");
                    }

                } catch (JSONException e) {
                    hideLoading();
                    Log.e(LOG_TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }

        });
    }

    /**
     * Counterpart of followUser: sends the delete-follow request and, on status 1, restores the
     * bordered background, the title colour and the follow label.
     */
    private void unfollowUser() {
        showLoading(true);

        Map<String, String> map = new HashMap<String, String>();
        map.put("gaid", PrefsHelper.getString(this, "uid") + "");
        map.put("bgaid", selectedGzId + "");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/delGuanz", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideLoading();
                Log.e(LOG_TAG, "Cannel  GZ data: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final int status = jsonObject.getInt("status");
                    final String message = jsonObject.getString("info");
                    if (1 == status) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red, null));
                        } else {
                            followButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red));
                        }

                        followButton.setTextColor(getResources().getColor(R.color.title_color1));

                        followButton.setText("关注");
                    }
                } catch (JSONException e) {
                    hideLoading();
                    Log.e(LOG_TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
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
        // Only the back view's id is handled; clicks from other views fall through and are
        // ignored.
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
    public void onItemClick(View view, String position) {
        Log.e(LOG_TAG, "onItemClickMsgGz: 第 " + position + " 条");

        Intent intent = new Intent();
        intent.setClass(GZMeListActivity.this, MyHomeInfoActivity.class);
        intent.putExtra("aid", "" + dataList.get(Integer.parseInt(position)).getId());
        startActivity(intent);
    }

    @Override
    public void onAttentionClick(View view, String position) {
        Log.e(LOG_TAG, "onItemMsgGzClick: 第 " + position + " 条");
        // The tapped view is kept as a TextView so the later request callbacks can restyle it, and
        // the row's gzid becomes the follow target.
        followButton = (TextView) view;
        selectedGzId = dataList.get(Integer.parseInt(position)).getGzid();
        checkFollowStatus();
    }
}
