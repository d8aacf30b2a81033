/*
 * Shows a paged list of messages for the stored uid. Pulling at the top reloads page 0, and
 * pulling at the bottom appends the next page. Each successful load parses the reply into
 * MsgQGZlResult, keeps it in result and adds its data to items, then calls markUnreadAsRead, which
 * sends one mark-read request for each entry on that page whose isread isn't 1. Tapping an item's
 * action view stores that view and the item's id; checkFollowState then asks whether the user
 * follows that id and calls unfollow or follow, which restyle the stored view. Tapping a row opens
 * MyHomeInfoActivity for the item's id.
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
import com.jallelor.modou.adapter.MsgQGzListAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.ISGZResult;
import com.jallelor.modou.http.MsgQGZlResult;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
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

public class MsgQGZListActivity extends BaseActivity implements View.OnClickListener, MsgQGzListAdapter.OnActionClickListener, MsgQGzListAdapter.OnItemClickListener {

    private static final String TAG = "MsgQGZListActivity";
    private ImageView backImage;

    private RecyclerView recyclerView;
    /**
     * The list shown by the adapter. loadList clears it or adds to it, then calls
     * notifyDataSetChanged.
     */
    private ArrayList<MsgQGZlResult.DataBean> items;
    private MsgQGzListAdapter adapter;
    private SwipyRefreshLayout refreshLayout;
    /**
     * The last page parsed from a status 1 reply; markUnreadAsRead works only on this page, not on
     * all of items.
     */
    private MsgQGZlResult  result;

    /**
     * Zero-based page index sent with each list request. It goes up before a bottom load and is
     * moved back when that load brings nothing or fails.
     */
    private int page = 0;
    private Boolean isLoading = false;
    /**
     * targetId and followButton are set by onActionClick and read again when the follow replies
     * arrive, so they always refer to the most recent tap.
     */
    private String  targetId;
    private TextView  followButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_msg_qgz_list);
        initViews();
        setListeners();

        loadList(true);
    }

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.back_iv);
        recyclerView = (RecyclerView) findViewById(R.id.content_list);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        items = new ArrayList<>();
        // This is the same list that loadList clears and extends before each notifyDataSetChanged.
        adapter = new MsgQGzListAdapter(items,this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));

        adapter.setOnItemClickListener(this);
        adapter.setOnActionListener(this);

        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP resets page to 0 and reloads with clearing; BOTTOM advances page and
                // appends. For example, after pages 0 and 1, a bottom pull requests page 2.
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadList(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadList(false);
                        break;
                    default:
                        break;
                }
            }

        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
    }

    /**
     * isRefresh true clears the existing rows before adding the reply's rows; false appends to
     * them. The request always uses the current value of page.
     */
    private void loadList(final boolean isRefresh) {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("aid", PrefsHelper.getString(this, "uid"));
        params.put("isread", "2");
        params.put("page", page + "");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/getYaoList", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "qiu guanzu list data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if(1==status) {
                        MsgQGZListActivity.this.result = JSON.parseObject(result, MsgQGZlResult.class);

                        // Rows are cleared only after a status 1 reply, so a failed refresh leaves
                        // the old rows on screen.
                        if (isRefresh) {
                            recyclerView.scrollToPosition(0);
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }

                        if (!MsgQGZListActivity.this.result.getData().isEmpty()) {
                            items.addAll(MsgQGZListActivity.this.result.getData());
                            adapter.notifyDataSetChanged();
                            // On the first page the list is pinned to the top and stacks from the
                            // start.
                            if (page == 0) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                layoutManager.setStackFromEnd(false);
                            } else {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // After appending page n, the view scrolls to row n * 10 - 4 with
                                // stackFromEnd on. For example, page 1 gives row 6 and page 2
                                // gives row 16.
                                int position = page * 10 - 4;
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                layoutManager.setStackFromEnd(true);
                            }
                        }
                    }
                    // For a bottom load, page is moved back when the status isn't 1 or the page
                    // was empty, so the next pull asks for the same index again. For example, an
                    // empty page 3 sets page to 2, and the next pull requests 3 again. The status
                    // test comes first, so result is not read on a failed reply.
                    if (!isRefresh && (1 != status || MsgQGZListActivity.this.result.getData().isEmpty())) page--;

                    refreshLayout.setRefreshing(false);
                    // This runs after every parsed reply. Because result is replaced only on
                    // status 1, after any other status it works on the previously loaded page.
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
                // Only bottom loads move page back on a network error; a refresh has already set
                // it to 0.
                if (!isRefresh) page--;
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
     * Sends a separate markRead call for each entry on the current page whose isread isn't 1. For
     * example, three such rows start three requests, and each one shows and hides the loading
     * indicator.
     */
    private void markUnreadAsRead() {
        // nothing loaded yet
        if (result == null) {
            return;
        }
        for (int i = 0; i < result.getData().size(); i++) {
            if (result.getData().get(i).getIsread() != 1) {
                markRead(result.getData().get(i).getYid());
            }
        }
    }

    /**
     * Posts the yid to the Message service. The reply is only parsed and logged, and no row in
     * items has its isread changed here.
     */
    private void markRead(int yid) {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("yid", yid + "");

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/setYaoReaded", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "YGZ_READ_SET: " + result);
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

    /**
     * Asks whether the current uid (gaid) follows targetId (bgaid). A data value of 2 or 3 leads
     * to unfollow and any other value to follow, so each tap switches the state. A reply whose
     * status isn't 1, or that parses to null, changes nothing.
     */
    private void checkFollowState() {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(this, "uid"));

        // If targetId is null, this sends the text "null".
        params.put("bgaid", ""+targetId);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/hasGuanz", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "is GZ data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if(1 == status) {
                        ISGZResult followResult = JSON.parseObject(result, ISGZResult.class);
                        if (followResult != null) {
                            if (followResult.getData() ==2 || followResult.getData() ==3) {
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

    /**
     * Removes the follow and, on status 1, switches followButton back to the red-border drawable,
     * the title colour and the follow label.
     */
    private void unfollow() {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(this, "uid"));

        params.put("bgaid", ""+targetId);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/delGuanz", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Cannel  GZ data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if(1 == status) {
                        // From API level M up, the overload that takes a theme (null here) is
                        // used; older levels use the single-argument getDrawable.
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

    /**
     * Adds the follow and, on status 1, switches followButton to the filled drawable, white text
     * and the cancel label, mirroring unfollow.
     */
    private void follow() {
        showLoading(true);

        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(this, "uid"));
        params.put("bgaid", ""+targetId);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/addGuanz", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Set GZ data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if(1 == status) {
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

    /**
     * Results from activities started here are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onClick(View v) {
        // Only backImage has this activity as its click listener, so back_iv is the only id
        // expected here.
        switch (v.getId()) {
            case R.id.back_iv:
                ActivityCloser.close(this);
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

    /**
     * position arrives as a String and is parsed into an index into items, so a non-numeric value
     * throws NumberFormatException. The cast requires the action view to be a TextView, because
     * follow and unfollow restyle it as one.
     */
    @Override
    public void onActionClick(View v, String position) {
        followButton = (TextView)v;

        targetId = "" + items.get(Integer.parseInt(position)).getId();
        Log.e(TAG, "onItemGZClick: 第 " + position+" 条 byid:  "+targetId);
        checkFollowState();
    }

    /**
     * The item's id is passed as the "aid" extra, in text form, to MyHomeInfoActivity.
     */
    @Override
    public void onItemClick(View v, String position) {
        Log.e(TAG, "onItemClickGZ: 第 " + position+" 条");

        Intent intent = new Intent(MsgQGZListActivity.this, MyHomeInfoActivity.class);
        intent.putExtra("aid", "" + items.get(Integer.parseInt(position)).getId());
        MsgQGZListActivity.this.startActivity(intent);
    }

}
