/*
 * Shows another member's profile: a header with nick, score, note and avatar, follow and
 * request-follow buttons, a private-message entry, and one paged list that switches between that
 * member's posts, fans and followed members. Loading is chained. onCreate reads the member aid
 * from the intent and calls loadIsGuanz; its success calls loadMyInfo; that success draws the
 * header and loads the first post page; and that success builds the tabs. All three lists share
 * one RecyclerView, one SwipyRefreshLayout and one page counter, and selecting a tab swaps in that
 * list's adapter and refresh listener, resets page to 0 and reloads. Follow and request-follow
 * calls read clickedView and targetId, which the click handler sets just before each request, so
 * every response callback styles whichever button was tapped last.
 */
package com.jallelor.modou.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.FansAdapter;
import com.jallelor.modou.adapter.FollowAdapter;
import com.jallelor.modou.adapter.PostListAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.FSListResult;
import com.jallelor.modou.http.GZListResult;
import com.jallelor.modou.http.ISGZResult;
import com.jallelor.modou.http.MyInfoResult;
import com.jallelor.modou.http.ResponeListlResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.view.CircleImageView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 我的主页
 */

public class MyHomeInfoActivity extends BaseActivity
        implements View.OnClickListener, FansAdapter.OnFollowClickListener,
        FansAdapter.OnItemClickListener, FollowAdapter.OnFollowClickListener,
        FollowAdapter.OnItemClickListener, PostListAdapter.OnItemClickListener {
    private static final String TAG = "MyHomeInfoActivity";
    private ImageView backImage;
    private CircleImageView personImage;
    private TextView nameView;
    private TextView moneyView;
    private TextView despView;
    private RelativeLayout sixinLayout;
    private TextView qiuGzView;
    private TextView guanzuView;
    private SwipyRefreshLayout refreshLayout;
    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * Profile response filled by loadMyInfo, and null until that request succeeds. showUserInfo
     * reads it without a null check, so it may only run after that assignment.
     */
    private MyInfoResult myInfo;
    /**
     * Backing list of PostListAdapter. It is cleared and refilled in place, because the adapter
     * holds this same instance, and onItemClick indexes it with the position string the adapter
     * reports.
     */
    private ArrayList<ResponeListlResult.DataBean.TiezBean> tieList;//帖子列表
    private PostListAdapter tieAdapter;
    /**
     * Last parsed post page. The rollback test after the status check reads it, so on a non-1
     * status it still holds the previous response; that test short-circuits before touching it.
     */
    private ResponeListlResult tieResult;
    /**
     * Backing list of FollowAdapter, created by initGuanzuList. It is null until the
     * followed-members tab has been selected once, and onFollowClick and onItemClick2 index it by
     * row position.
     */
    private ArrayList<GZListResult.DataBean> guanzuList;//关注的人列表
    private FollowAdapter guanzuAdapter;
    private GZListResult guanzuResult;
    /**
     * Backing list of FansAdapter, created by initFansList. It is null until the fans tab has been
     * selected once, and onFollowClick2 and onItemClick3 index it by row position.
     */
    private ArrayList<FSListResult.DataBean> fansList;//粉丝
    private FansAdapter fansAdapter;
    private FSListResult fansResult;
    /**
     * Member whose profile is shown, read from the intent extra "aid". It is sent as the member id
     * in every info and list request, and the header follow button passes it through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException there.
     */
    private String homeAid;//他人id
    /**
     * Member id that sendQiuGz and cancelQiuGz send as byid. The click handler sets it right
     * before each call, from homeAid for the header button or from the tapped row's id.
     */
    private String targetId;
    /**
     * Button that the next follow or request-follow response restyles. Each click overwrites it,
     * so a response that arrives after a second click changes the newer button, not the one that
     * started the request.
     */
    private TextView clickedView;

    /**
     * Follow status from loadIsGuanz. updateGuanzuButton reads its data value to pick the header
     * button state.
     */
    private ISGZResult isGuanzuResult;//是否有关注他/求过关注
    private String lastValue = "";
    private Boolean qiuGzActive = false;
    private Boolean pendingFlag = false;
    /**
     * A single toggle shared by the header request-follow button and every followed-member row. A
     * click cancels when it is true and sends when it is false, then flips it, whichever member
     * the previous click was for; it starts false on every new screen.
     */
    private Boolean qiuGzPending = false;
    /**
     * Mirrors the header follow button. It is set from the status response in updateGuanzuButton
     * and flipped on each header tap, so it decides whether the next tap adds or deletes the
     * follow.
     */
    private Boolean isGuanzu = false;
    /**
     * Selected tab: 0 posts, 1 fans, 2 followed members. This matches the order in which setupTabs
     * adds the tabs.
     */
    private int currentTab = 0;//页面索引
    /**
     * Zero-based page sent to whichever list is shown, shared by all three tabs. It is reset to 0
     * on tab change and on a top pull, incremented before a bottom pull, and decremented again
     * when that pull fails or returns nothing.
     */
    private int page = 0;//页码
    private int eventIndex = 0;//事件下标


    /**
     * The order here matters. The views must be found before initTieList and bindClicks use them,
     * and the post adapter must exist before the chained requests started by loadIsGuanz reach
     * loadTieList and fill tieList.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_home);
        //获取主页用户的aid
        Intent intent = getIntent();
        if (intent != null) {
            homeAid = intent.getStringExtra("aid");
        }
        initViews();
        initTieList();
        bindClicks();
        //加载是否有关注他或求过关注
        loadIsGuanz();
    }

    //初始化视图
    private void initViews() {
        // Casts assume the layout's view types. A mismatched id type throws ClassCastException at
        // startup, and a missing id leaves a null field that fails on first use.
        backImage = (ImageView) findViewById(R.id.back_iv);
        personImage = (CircleImageView) findViewById(R.id.person_im);
        nameView = (TextView) findViewById(R.id.my_name);
        moneyView = (TextView) findViewById(R.id.my_money);
        despView = (TextView) findViewById(R.id.my_desp);
        sixinLayout = (RelativeLayout) findViewById(R.id.sixin_rl);
        qiuGzView = (TextView) findViewById(R.id.qiu_gz_tv);
        guanzuView = (TextView) findViewById(R.id.guanzu_tv);
        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        tabLayout = (TabLayout) findViewById(R.id.list_tab);
        recyclerView = (RecyclerView) findViewById(R.id.content_list);
    }

    private void bindClicks() {
        // All header taps go to onClick, which dispatches on the view id.
        backImage.setOnClickListener(this);
        sixinLayout.setOnClickListener(this);
        qiuGzView.setOnClickListener(this);
        guanzuView.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
    }

    //初始化帖子列表
    private void initTieList() {
        // Makes posts the content of the shared RecyclerView with a fresh empty list and adapter.
        // The tab listener calls this again on every return to the posts tab, so earlier post
        // pages are dropped and loadTieList starts from an empty list.
        tieList = new ArrayList<>();
        tieAdapter = new PostListAdapter(tieList, this);
        recyclerView.setAdapter(tieAdapter);
        // A new LinearLayoutManager is installed each time. The load callbacks cast
        // getLayoutManager() to LinearLayoutManager for scrolling, so another manager type here
        // would make them throw.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this,
                R.dimen.dp1));

        tieAdapter.setOnItemClickListener(this);//帖子item

        // Setting the listener replaces the one installed by another tab's init method. A pull
        // therefore always loads the list whose adapter is currently installed.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        // A top pull restarts at page 0 and passes refresh true, which replaces
                        // the list instead of appending.
                        page = 0;
                        loadTieList(true);
                        break;
                    case BOTTOM:
                        // A bottom pull asks for the next page and appends. The load callback
                        // undoes this increment when the reply is empty, has a non-1 status, or
                        // the request errors.
                        page++;
                        loadTieList(false);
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

    //初始化他关注的
    private void initGuanzuList() {
        // Same setup as initTieList, for the members the profile owner follows. The adapter's
        // follow and item listeners are this activity, so taps land in the handlers that read
        // guanzuList.
        guanzuList = new ArrayList<>();
        guanzuAdapter = new FollowAdapter(guanzuList, this);
        recyclerView.setAdapter(guanzuAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this,
                R.dimen.dp1));

        guanzuAdapter.setFollowListener(this);//关注
        guanzuAdapter.setItemListener(this);//item

        // Points pulls at loadGuanzuList while this tab's adapter is installed, using the same
        // top-reset and bottom-append rule as the post list.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadGuanzuList(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadGuanzuList(false);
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

    //初始化关注他的
    private void initFansList() {
        // Same setup as initTieList, for the members who follow the profile owner. Row and button
        // taps reach the handlers that read fansList.
        fansList = new ArrayList<>();
        fansAdapter = new FansAdapter(fansList, this);
        recyclerView.setAdapter(fansAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(this,
                R.dimen.dp1));

        fansAdapter.setFollowListener(this);//关注
        fansAdapter.setItemListener(this);//item

        // Points pulls at loadFansList while the fans adapter is installed. page is shared, so it
        // was already reset to 0 by the tab switch.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadFansList(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadFansList(false);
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

    //显示用户信息
    private void showUserInfo() {
        // Needs myInfo from loadMyInfo. The empty-string concatenation on the score passes a
        // CharSequence to setText, so a numeric score is never taken for a string resource id.
        nameView.setText(myInfo.getData().getNick());
        moneyView.setText(myInfo.getData().getScore() + "");
        despView.setText(myInfo.getData().getNote());
        // With no avatar path, the error drawable is what shows when the load fails, and the id
        // picks one of four defaults. For example, id 10 gives 10 % 4 = 2, so head_3 is used.
        if (myInfo.getData().getHeadSrc() == null || "".equals(myInfo.getData().getHeadSrc())) {
            //无头像时按id选默认头像
            switch (myInfo.getData().getId() % 4) {
                case 0:
                    Glide.with(this).load(HttpUtil.buildImageUrl(myInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_1)
                            .crossFade().into(personImage);
                    break;
                case 1:
                    Glide.with(this).load(HttpUtil.buildImageUrl(myInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_2)
                            .crossFade().into(personImage);
                    break;
                case 2:
                    Glide.with(this).load(HttpUtil.buildImageUrl(myInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_3)
                            .crossFade().into(personImage);
                    break;
                case 3:
                    Glide.with(this).load(HttpUtil.buildImageUrl(myInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_4)
                            .crossFade().into(personImage);
                    break;
            }

        } else {
            // An avatar path is present, so the image is loaded from the URL HttpUtil builds,
            // falling back to the generic icon on error.
            Glide.with(this).load(HttpUtil.buildImageUrl(myInfo.getData().getHeadSrc()))
                    .error(R.mipmap.icon)
                    .crossFade().into(personImage);
        }
    }

    //设置tab
    private void setupTabs() {
        // Runs after every successful post-list load, so the tabs are added only when none exist
        // yet. The listener assignment below replaces the previous one, so only one listener is
        // ever registered.
        if (tabLayout.getTabCount() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText("回答"));
            tabLayout.addTab(tabLayout.newTab().setText("粉丝"));
            tabLayout.addTab(tabLayout.newTab().setText("关注"));
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                // The position drives which list is loaded next. It only matches the tab order
                // because the tabs are added posts, fans, followed.
                currentTab = tab.getPosition();
                Log.e("mytest", "tab页点击的 " + currentTab);
                // Paging restarts on every switch because the one page counter is shared by all
                // three lists.
                page = 0;
                if (currentTab == 0) {//回答列表
                    // Rebuilding the adapter means the new tab starts empty, so rows from the
                    // previous tab never appear under the new adapter before its first page
                    // arrives.
                    initTieList();
                    loadTieList(true);

                } else if (currentTab == 1) {//粉丝
                    initFansList();
                    loadFansList(true);
                } else if (currentTab == 2) {//他关注的人
                    initGuanzuList();
                    loadGuanzuList(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab only restyles the indicator and the tab text colors.
                // It does not reload or reset the list.
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                tabLayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.black));
            }
        });
    }

    /**
     * Stores the index from an IndexEvent in eventIndex and logs it. No list reload or tab change
     * follows from it here.
     */
    public void onEvent(EventMessages.IndexEvent event) {
        Log.e(TAG, "onEvent: event index : " + event.getIndex());
        eventIndex = event.getIndex();
        if (eventIndex == 0) {
        }
    }

    //更新关注按钮
    private void updateGuanzuButton() {
        // Data values 2 and 3 are treated as already following, which shows a gray background, the
        // title color and the cancel label. Any other value, including a missing one, shows the
        // white-bordered follow label. Setting isGuanzu here lines up the next header tap with the
        // state shown.
        if (isGuanzuResult.getData() == 2 || isGuanzuResult.getData() == 3) {
            isGuanzu = true;
            // The getDrawable overload that takes a theme exists only from API 23. Older devices
            // use the one-argument form, which gives the same drawable.
            if (Build.VERSION.SDK_INT >= 23) {
                guanzuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_gray, null));
            } else {
                guanzuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_gray));
            }
            guanzuView.setTextColor(getResources().getColor(R.color.title_color1));
            guanzuView.setText("取消关注");
        } else {//未关注
            isGuanzu = false;
            if (Build.VERSION.SDK_INT >= 23) {
                guanzuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_white, null));
            } else {
                guanzuView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_white));
            }
            guanzuView.setTextColor(getResources().getColor(R.color.white));
            guanzuView.setText("关注");
        }
    }

    //加载是否有关注他或求过关注
    private void loadIsGuanz() {
        // First link of the load chain. It asks whether the stored uid follows homeAid, and only a
        // status 1 reply goes on to loadMyInfo. Any failure here leaves the header, list and tabs
        // empty, with no retry.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        // The uid comes from shared preferences. The empty-string prefix turns a missing value
        // into the text "null" instead of putting a null into the parameter map.
        params.put("gaid", "" + PrefsHelper.getString(MyHomeInfoActivity.this, "uid"));
        params.put("bgaid", "" + homeAid);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/hasGuanz", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "is GZ data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    // The value is thrown away, but reading it means a reply without an "info" key
                    // throws JSONException and takes the catch path before any state changes.
                    json.getString("info");
                    if (1 == status) {
                        isGuanzuResult = JSON.parseObject(s, ISGZResult.class);
                        // The button is styled before the profile loads, so its state is right
                        // even if loadMyInfo later fails.
                        updateGuanzuButton();
                        loadMyInfo();//加载我的信息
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

            // xUtils calls onFinished after success, error or cancel. Hiding the loader here, as
            // well as in each branch, closes it whatever the outcome.
            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    //加载我的信息
    private void loadMyInfo() {
        // Second link of the chain. On status 1 it fills myInfo, draws the header and requests the
        // first post page with refresh true, which starts the last link.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + homeAid);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/getMemberInfo", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "my info data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    if (1 == status) {
                        myInfo = JSON.parseObject(s, MyInfoResult.class);
                        showUserInfo();
                        // The initial load passes refresh true, so it clears tieList and scrolls
                        // to the top even though the list is new.
                        loadTieList(true);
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

    //加载帖子列表
    private void loadTieList(final boolean refresh) {
        // Requests one page of the member's posts for the current page value. A refresh replaces
        // the list and an append adds to the end.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("aid", homeAid);
        params.put("isMyAdd", "true");
        params.put("page", "" + page);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Lists/getListData", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "tie list data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    if (1 == status) {
                        // Tabs are built only after a post page succeeds. A first load that fails
                        // leaves the screen with no tabs, and so with no way to reach the fans or
                        // followed lists.
                        setupTabs();

                        tieResult = JSON.parseObject(s, ResponeListlResult.class);
                        // On refresh the view jumps to the top and the old items are cleared
                        // before the new page is added. The clear happens even if the new page
                        // turns out to be empty.
                        if (refresh) {
                            recyclerView.scrollToPosition(0);
                            tieList.clear();
                        }
                        // An empty page leaves the items as they were and skips the scrolling. The
                        // rollback check below then treats an append as having found nothing.
                        if (!tieResult.getData().getTiez().isEmpty()) {
                            tieList.addAll(tieResult.getData().getTiez());
                            tieAdapter.notifyDataSetChanged();
                            // For the first page the list is pinned to the top and laid out from
                            // the start.
                            if (page == 0) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                                linearLayoutManager.setStackFromEnd(false);
                            } else {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // For later pages the list scrolls to a fixed spot and lays out
                                // from the end. For example, page 2 gives 2 * 10 - 4 = 16 and page
                                // 3 gives 26.
                                int position = (page * 10 - 4);
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                                linearLayoutManager.setStackFromEnd(true);
                            }
                        }
                    }
                    // Applies only to appends. A non-1 status or an empty page undoes the earlier
                    // page++, so the next bottom pull asks for the same page again; for example,
                    // an empty page 3 puts page back to 2.
                    if (!refresh && (1 != status || tieResult.getData().getTiez().isEmpty())) page--;
                    // The pull spinner is stopped whether or not any data came back.
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    // A parse failure stops the spinner but leaves page as it is, so a failed
                    // append is not rolled back on this path.
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // A network error on an append rolls the page back, so the same page is retried on
                // the next bottom pull.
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

    //加载粉丝列表
    private void loadFansList(final boolean refresh) {
        // Same paging flow as loadTieList, for the fans of homeAid. Here the response data is
        // itself the list, not a nested field.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("id", homeAid);
        params.put("page", "" + page);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/fsList", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "FS list data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    if (1 == status) {
                        fansResult = JSON.parseObject(s, FSListResult.class);
                        if (refresh) {
                            recyclerView.scrollToPosition(0);
                            fansList.clear();
                        }
                        if (!fansResult.getData().isEmpty()) {
                            // Only the first item of each page received gets isDispGZ set to 1,
                            // and this happens before that page is appended.
                            fansResult.getData().get(0).setIsDispGZ(1);
                            fansList.addAll(fansResult.getData());
                            fansAdapter.notifyDataSetChanged();
                            if (page == 0) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                                linearLayoutManager.setStackFromEnd(false);
                            } else {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                // Same scroll target as the post list; for example, page 1 gives 1
                                // * 10 - 4 = 6.
                                int position = (page * 10 - 4);
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                                linearLayoutManager.setStackFromEnd(true);
                            }
                        }
                    }
                    // Same rollback rule as the post list. When status is not 1, the condition
                    // short-circuits before fansResult, which may be null or stale, is read.
                    if (!refresh && (1 != status || fansResult.getData().isEmpty())) page--;
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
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

    //加载他关注的人
    private void loadGuanzuList(final boolean refresh) {
        // Same paging flow as loadTieList, for the members that homeAid follows, with the list
        // read directly from the response data.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("id", homeAid);
        params.put("page", "" + page);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/gzList", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "guanzu list data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    if (1 == status) {
                        guanzuResult = JSON.parseObject(s, GZListResult.class);
                        if (refresh) {
                            recyclerView.scrollToPosition(0);
                            guanzuList.clear();
                        }
                        if (!guanzuResult.getData().isEmpty()) {
                            // As with fans, only the first row of each page received gets isDispGZ
                            // set to 1.
                            guanzuResult.getData().get(0).setIsDispGZ(1);
                            guanzuList.addAll(guanzuResult.getData());
                            guanzuAdapter.notifyDataSetChanged();
                            if (page == 0) {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                linearLayoutManager.scrollToPositionWithOffset(0, 0);
                                linearLayoutManager.setStackFromEnd(false);
                            } else {
                                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                int position = (page * 10 - 4);
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                linearLayoutManager.scrollToPositionWithOffset(position, 0);
                                linearLayoutManager.setStackFromEnd(true);
                            }
                        }
                    }
                    // Same rollback rule as the other lists. For example, an append of page 4 that
                    // errors or comes back empty puts page back to 3.
                    if (!refresh && (1 != status || guanzuResult.getData().isEmpty())) page--;
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    refreshLayout.setRefreshing(false);
                    Log.e(TAG, "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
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

    //设置求关注
    private void sendQiuGz() {
        // Sends a request-follow from the stored uid to targetId. On status 1 only the look of
        // clickedView changes, to a gray background and the title color, and its text stays the
        // same.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("aid", "" + PrefsHelper.getString(MyHomeInfoActivity.this, "uid"));
        params.put("byid", "" + targetId);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/sendYao", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "Set QiuGz data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    // Any other status leaves the button unchanged, but qiuGzPending was already
                    // flipped by the click, so the next tap takes the opposite branch.
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_gray, null));
                        } else {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_gray));
                        }
                        clickedView.setTextColor(getResources().getColor(R.color.title_color1));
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

    //取消求关注
    private void cancelQiuGz() {
        // Sends the same aid and byid to the same endpoint as sendQiuGz. On this side the only
        // difference is that success restores the white-bordered look and white text on
        // clickedView.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("aid", "" + PrefsHelper.getString(MyHomeInfoActivity.this, "uid"));
        params.put("byid", "" + targetId);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/sendYao", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "Cannel  QiuGz data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_white, null));
                        } else {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_white));
                        }
                        clickedView.setTextColor(getResources().getColor(R.color.white));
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

    //设置关注他
    private void addGuanzu(int userId) {
        // Makes the stored uid follow userId. On status 1 the tapped button turns gray and shows
        // the cancel label, which onFollowClick2 later reads to choose between follow and
        // unfollow.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(MyHomeInfoActivity.this, "uid"));
        params.put("bgaid", "" + userId);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/addGuanz", params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "Set GUANZU data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_gray, null));
                        } else {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_gray));
                        }
                        clickedView.setTextColor(getResources().getColor(R.color.title_color1));
                        // This exact label is compared in onFollowClick2, so changing the text
                        // here also changes which branch a fan-row tap takes.
                        clickedView.setText("取消关注");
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

    //取消关注他
    private void cancelGuanzu(int userId) {
        // Reverses addGuanzu through the delete endpoint. On status 1 the button goes back to the
        // white border and the follow label, so a later tap follows again.
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("gaid", "" + PrefsHelper.getString(MyHomeInfoActivity.this, "uid"));
        params.put("bgaid", "" + userId);
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/delGuanz", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                hideLoading();
                Log.e(TAG, "Cannel GUANZU data: " + s);
                try {
                    JSONObject json = new JSONObject(s);
                    int status = json.getInt("status");
                    json.getString("info");
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_white, null));
                        } else {
                            clickedView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_white));
                        }
                        clickedView.setTextColor(getResources().getColor(R.color.white));
                        clickedView.setText("关注");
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
    public void onClick(View view) {
        // Dispatches header taps by view id. Ids without a case are ignored.
        switch (view.getId()) {
            case R.id.back_iv:
                // Removes this activity from the ActivityCollector registry before finishing, so
                // the registry does not keep a finished screen.
                ActivityCollector.INSTANCE.removeActivity(this);
                finish();
                break;
            case R.id.qiu_gz_tv:
                // Request-follow does nothing on one's own profile, detected by comparing the
                // stored uid string with homeAid.
                boolean notMe = !(PrefsHelper.getString(MyHomeInfoActivity.this, "uid").equals(homeAid));
                if (notMe) {
                    // targetId and clickedView are set before the request because the request
                    // reads targetId and the callback styles clickedView.
                    targetId = homeAid;
                    clickedView = qiuGzView;
                    if (qiuGzPending) {
                        qiuGzPending = false;
                        cancelQiuGz();
                    } else {
                        qiuGzPending = true;
                        sendQiuGz();
                    }
                }
                break;
            case R.id.sixin_rl://私信
                // Opens the message composer addressed to homeAid. The mid is empty for a new
                // message, and the result is awaited under request code 1008.
                Intent siXinIntent = new Intent(this, WriteSiXinActivity.class);
                siXinIntent.putExtra("aid", "" + homeAid);
                siXinIntent.putExtra("mid", "");//私信id 新的是空的
                startActivityForResult(siXinIntent, 1008);
                break;
            case R.id.guanzu_tv://关注
                notMe = !(PrefsHelper.getString(MyHomeInfoActivity.this, "uid").equals(homeAid));
                if (notMe) {
                    clickedView = guanzuView;
                    // isGuanzu is flipped as soon as the tap happens, before the server answers,
                    // while the button's text and color change only on a status 1 reply.
                    if (isGuanzu) {
                        isGuanzu = false;
                        cancelGuanzu(Integer.parseInt(homeAid));
                    } else {//未关注
                        isGuanzu = true;
                        addGuanzu(Integer.parseInt(homeAid));
                    }
                }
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
     * Row tap in the post list. The adapter passes the position as a string, which is parsed to
     * index tieList, and that post's tid and aid go to QuanDetailActivity.
     */
    @Override
    public void onItemClick(View view, String position) {//item
        Log.e(TAG, "onItemClick: 第 " + position + " 条");
        Intent intent = new Intent(this, QuanDetailActivity.class);
        intent.putExtra("tid", "" + tieList.get(Integer.parseInt(position)).getTid());
        intent.putExtra("aid", "" + tieList.get(Integer.parseInt(position)).getAid());
        startActivity(intent);
    }

    /**
     * Button tap in the followed-members list. Whether it sends or cancels a request-follow
     * depends on the shared qiuGzPending flag, not on anything stored for the tapped row.
     */
    @Override
    public void onFollowClick(View view, String position) {
        clickedView = (TextView) view;
        targetId = "" + guanzuList.get(Integer.parseInt(position)).getId();
        Log.e(TAG, "onItemGZClick: 第 " + position + " 条 byid:  " + targetId);
        if (qiuGzPending) {//取消求关注
            qiuGzPending = false;
            cancelQiuGz();
        } else {//求关注
            qiuGzPending = true;
            sendQiuGz();
        }
    }

    /**
     * Button tap in the fans list. The label now on the tapped button decides the action, so it
     * stays in step only while addGuanzu and cancelGuanzu set those exact labels.
     */
    @Override
    public void onFollowClick2(View view, String position) {
        clickedView = (TextView) view;
        targetId = "" + fansList.get(Integer.parseInt(position)).getId();
        Log.e(TAG, "onItemFSClick: 第 " + position + " 条 byid:  " + targetId);
        if ("取消关注".equals(clickedView.getText().toString())) {//取消关注: the row shows that I follow this fan
            cancelGuanzu(Integer.parseInt(targetId));
        } else {//要关注
            addGuanzu(Integer.parseInt(targetId));
        }
    }

    /**
     * Opens a new instance of this activity for the tapped followed member, stacking a profile
     * page on top of this one.
     */
    @Override
    public void onItemClick2(View view, String position) {//item
        Log.e(TAG, "onItemClickGZ: 第 " + position + " 条");
        Intent intent = new Intent(this, MyHomeInfoActivity.class);
        intent.putExtra("aid", "" + guanzuList.get(Integer.parseInt(position)).getId());
        startActivity(intent);
    }

    /**
     * Opens a new instance of this activity for the tapped fan, with the fan's id as the aid
     * extra.
     */
    @Override
    public void onItemClick3(View view, String position) {//item
        Log.e(TAG, "onItemClickFS: 第 " + position + " 条");
        Intent intent = new Intent(this, MyHomeInfoActivity.class);
        intent.putExtra("aid", "" + fansList.get(Integer.parseInt(position)).getId());
        startActivity(intent);
    }
}
