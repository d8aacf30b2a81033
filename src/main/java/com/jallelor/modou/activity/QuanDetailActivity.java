/*
 * Shows one post, identified by the "tid" extra, together with its author's card, its like,
 * collect and comment counts and a paged reply list, and lets the user like, collect, follow or
 * invite the author, reply and share. Every server call builds a form map, sends it through
 * HttpUtil.request and reads "status" from the response; only a status of 1 leads fastjson to map
 * the body into a result type and update views. Startup is a chain of calls: follow status first,
 * then post detail and reply count side by side. The count branch continues through the collect
 * count and the author info, and both branches end by refreshing the reply list. The shared state
 * is page, isEssence and the replies list; tab selection, swipe refresh and returning from the
 * reply screen each reset them and reload.
 */
package com.jallelor.modou.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.ReplyAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.CangNumlResult;
import com.jallelor.modou.http.DetailPersonInfoResult;
import com.jallelor.modou.http.HFListlResult;
import com.jallelor.modou.http.ISGZResult;
import com.jallelor.modou.http.QuanDetailResult;
import com.jallelor.modou.http.ResponeNumlResult;
import com.jallelor.modou.http.ZanNumlResult;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.update.ActivityCollector.DensityUtil;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.view.ActivityClickListener;
import com.jallelor.modou.view.CircleImageView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuanDetailActivity extends BaseActivity implements
        View.OnClickListener,
        ReplyAdapter.OnContentClickListener,
        ReplyAdapter.OnPersonInfoClickListener,
        ReplyAdapter.OnItemClickListener,
        ReplyAdapter.OnZanClickListener {

    private static final String TAG = "QuanDetailActivity";
    private String tieId; // 帖子ID
    private String authorId; // 作者的ID
    private QuanDetailResult quanDetail; // 圈子详情
    private HFListlResult replyList; // 回复列表
    private ResponeNumlResult replyNum; // 回复数
    private ZanNumlResult zanNum; // 赞数
    private CangNumlResult cangNum; // 藏数
    private DetailPersonInfoResult personInfo; // 代理人员信息
    private TabLayout tabLayout; // 选项卡
    private int tabIndex; // 1 精彩回复 2 全部回复
    private RecyclerView contentList; // 回复列表
    private ReplyAdapter replyAdapter; // 回复列表适配器
    /**
     * Backing data for the reply list. It is handed to ReplyAdapter once in initViews, and later
     * code clears or appends to it and then calls notifyDataSetChanged.
     */
    private ArrayList<HFListlResult.DataBean> replies; // 回复列表数据
    private SwipyRefreshLayout swipeRefresh; // 刷新载入更多
    /**
     * Created anew on every tap of the share icon, and dismissed by the cancel case in onClick.
     */
    Dialog shareDialog;
    private LinearLayout shareWxLl; // 微信朋友
    private LinearLayout shareWxFriendLl; // 微信朋友圈
    private LinearLayout shareQqLl; // QQ
    private LinearLayout shareQqZoneLl; // QQ空间
    private RelativeLayout shareCancelRl; // 取消
    private LinearLayout personInfoLl; // 人员信息
    private ISGZResult followStatus; // 关注状态
    // ui
    private ImageView backIv;
    private ImageView shareIv;
    private TextView titleTv;
    private TextView dateTv;
    private TextView quanNameTv;
    private TextView contentTv; // 帖子文字内容
    private CircleImageView agentCircleImg; // 圆形头像
    private TextView agentNameTv;
    private TextView agentNameTitleTv;
    private RelativeLayout zanTl; // 赞的布局
    private TextView zanNumTv; // 赞的数量
    private RelativeLayout commentTl; // 评论的布局
    private TextView commentNumTv; // 评论的数量
    private RelativeLayout cangTl; // 藏的布局
    private TextView cangNumTv; // 藏的数量
    private TextView replyTv; // 回复
    private TextView inviteFollowTv; // 邀请关注
    private  TextView followTv; // 加关注
    private ImageView quanImageIv; // 帖子图片
    private String lastText = "";
    private Boolean pendingFlag = false;
    private Boolean pendingFlag2 = false;
    private Boolean isInvited = false; // 是否已经邀请关注
    private Boolean isFollowed = false; // 是否已经关注
    /**
     * Zero-based reply page sent as "page". Pulling from the top, picking a tab and returning from
     * a posted reply set it to 0. Pulling from the bottom adds 1, and requestReplyList takes that
     * step back when the load fails or returns nothing.
     */
    private int page = 0;
    /**
     * Holds the index from the last IndexEvent; onEvent is the only method that writes it.
     */
    private int eventIndex = 0;
    /**
     * Either "true" or "false", sent as the "isJH" parameter of the reply-list request. It stays
     * "false" until the user picks a tab.
     */
    private String isEssence = "false"; // 读取精彩还是普通信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_quan);
        // If the intent lacks an extra, the field stays null, and the `+ ""` conversions in the
        // requests then send the text "null".
        Intent intent = getIntent();
        if (null != intent) {
            tieId = intent.getStringExtra("tid");
            authorId = intent.getStringExtra("aid");
        }

        // The order matters. Views must be found before listeners and tabs are attached to them,
        // and requestFollowStatus starts the network chain that fills every other view.
        initViews();
        setClickListeners();
        initTabs();
        requestFollowStatus();
    }

    private void initViews() {

        // Finds every view in activity_detail_quan once, so the network callbacks can write to
        // these fields directly.
        backIv = (ImageView) findViewById(R.id.back_iv);
        shareIv = (ImageView) findViewById(R.id.share_iv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);
        quanNameTv = (TextView) findViewById(R.id.quan_name_tv);
        contentTv = (TextView) findViewById(R.id.content_tv);
        agentCircleImg = (CircleImageView) findViewById(R.id.agent_circle_img);
        personInfoLl = (LinearLayout) findViewById(R.id.per_info_ll);
        agentNameTv = (TextView) findViewById(R.id.agent_name_tv);
        agentNameTitleTv = (TextView) findViewById(R.id.agent_name_title_tv);
        zanTl = (RelativeLayout) findViewById(R.id.zan_tl);
        zanNumTv = (TextView) findViewById(R.id.zan_num_tv);
        commentTl = (RelativeLayout) findViewById(R.id.pinglun_tl);
        commentNumTv = (TextView) findViewById(R.id.pinglun_num_tv);
        cangTl = (RelativeLayout) findViewById(R.id.cang_tl);
        cangNumTv = (TextView) findViewById(R.id.cang_num_tv);
        replyTv = (TextView) findViewById(R.id.huifu_tv);
        tabLayout = (TabLayout) findViewById(R.id.list_tab);

        inviteFollowTv = (TextView) findViewById(R.id.bei_quanzu);
        followTv = (TextView) findViewById(R.id.quanzu_tv);
        quanImageIv = (ImageView) findViewById(R.id.quan_img_iv);

        swipeRefresh = (SwipyRefreshLayout) findViewById(R.id.swipe_refresh);
        contentList = (RecyclerView) findViewById(R.id.content_list);
        // The reply list starts empty; requestReplyList fills it once the startup chain reaches
        // it.
        replies = new ArrayList<HFListlResult.DataBean>();
        replyAdapter = new ReplyAdapter(replies, QuanDetailActivity.this);
        contentList.setAdapter(replyAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        // Adds a fixed gap of the dp1 dimension between reply rows.
        contentList.addItemDecoration(new SpacingItemDecoration(QuanDetailActivity.this, R.dimen.dp1));

        // A pull from the top reloads page 0 and replaces the list. A pull from the bottom asks
        // for the next page and appends to the list.
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                switch (swipyRefreshLayoutDirection){
                    case TOP:
                        page = 0;
                        requestReplyList(true);
                        break;
                    case BOTTOM:
                        // The page is raised before the request. If the load fails or comes back
                        // empty, requestReplyList lowers it again, so the next pull asks for the
                        // same page.
                        page++;
                        requestReplyList(false);
                        break;
                }
            }
        });
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        // Routes the adapter's row, like, content and avatar taps to the four ReplyAdapter
        // listener methods this activity implements.
        replyAdapter.setItemListener(this);
        replyAdapter.setZanListener(this);
        replyAdapter.setContentListener(this);
        replyAdapter.setPersonInfoListener(this);
    }

    private void setClickListeners() {
        // Each view gets an ActivityClickListener built on this activity; the cases for these view
        // ids are in onClick below.
        backIv.setOnClickListener(new ActivityClickListener(this));
        zanTl.setOnClickListener(new ActivityClickListener(this));
        commentTl.setOnClickListener(new ActivityClickListener(this));
        cangTl.setOnClickListener(new ActivityClickListener(this));
        replyTv.setOnClickListener(new ActivityClickListener(this));
        inviteFollowTv.setOnClickListener(new ActivityClickListener(this));
        followTv.setOnClickListener(new ActivityClickListener(this));
        shareIv.setOnClickListener(new ActivityClickListener(this));
        personInfoLl.setOnClickListener(new ActivityClickListener(this));
        quanImageIv.setOnClickListener(new ActivityClickListener(this));
    }

    /** 绑定文章数据 */
    private void bindQuanData() {
        // Needs quanDetail to be set. It is called only after getTie succeeds, and it runs again
        // whenever the post is reloaded after a like or a share.
        titleTv.setText(quanDetail.getData().getTitle());
        // The update time is turned into a string before it is passed to
        // ActivityCloser.formatTime.
        dateTv.setText(ActivityCloser.formatTime(quanDetail.getData().getUpdatetime() + ""));
        quanNameTv.setText(quanDetail.getData().getTpname());
        contentTv.setText(quanDetail.getData().getContent());
        // The like count comes from the post detail, so every reload of the post also refreshes
        // this number.
        zanNumTv.setText(quanDetail.getData().getZnum() + "");

        // An empty image name hides the image view entirely. Any other value is appended to the
        // upload path and loaded, with R.mipmap.icon shown if the load fails.
        if (quanDetail.getData().getImg().equals("")) {
            quanImageIv.setVisibility(View.GONE);
        } else {
            quanImageIv.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.ALL keeps both the source image and the resized image on disk, so
            // reopening the same post does not download the image again.
            Glide
                    .with(mContext)
                    .load(HttpUtil.buildImageUrl("http://203.0.113.10/public/static/Uploads/" + quanDetail.getData().getImg()))
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.icon)
                    .into(quanImageIv);
        }
    }

    /** 绑定代理人数据 */
    private void bindAgentInfo() {
        // Needs personInfo to be set. It is called only from requestPersonInfo's success path, so
        // the author card stays empty until the startup chain gets that far.
        agentNameTv.setText(personInfo.getData().getNick());
        agentNameTitleTv.setText(personInfo.getData().getNote());

        // A non-empty head image path is loaded directly, with R.mipmap.pic as the fallback. A
        // null or empty path falls through to the id-based default below.
        if (personInfo.getData().getHeadSrc() != null && !"".equals(personInfo.getData().getHeadSrc())) {
            Glide.with(this)
                    .load(HttpUtil.buildImageUrl(personInfo.getData().getHeadSrc()))
                    .error(R.mipmap.pic)
                    .crossFade().into(agentCircleImg);
        } else {
            // 没有头像时按id选默认头像
            switch (personInfo.getData().getId() % 4) {
                case 0:
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(personInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_1)
                            .crossFade().into(agentCircleImg);
                    break;
                case 1:
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(personInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_2)
                            .crossFade().into(agentCircleImg);
                    break;
                case 2:
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(personInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_3)
                            .crossFade().into(agentCircleImg);
                    break;
                case 3:
                    Glide.with(this)
                            .load(HttpUtil.buildImageUrl(personInfo.getData().getHeadSrc()))
                            .error(R.mipmap.head_4)
                            .crossFade().into(agentCircleImg);
                    break;
            }
        }
    }

    /** 初始化选项卡 */
    private void initTabs() {
        // The tabs are added only when none exist yet, so a second call cannot add duplicates. The
        // selection listener is attached only after the tabs are added, so adding them here never
        // triggers a reload.
        if (tabLayout.getTabCount() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText("精彩回答"));
            tabLayout.addTab(tabLayout.newTab().setText("全部回答"));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // 选中时更改颜色
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));

                // 保存选中的tab的position
                PrefsHelper.put(QuanDetailActivity.this, "tab_index", tab.getPosition());
                // Tab position 0 becomes tabIndex 1, which sets isEssence to "true" below.
                // Position 1 becomes tabIndex 2, which sets it to "false". The position is also
                // saved under "tab_index" in preferences.
                tabIndex = tab.getPosition() + 1;
                Log.e(TAG, "click: tab index: " + PrefsHelper.getInt(QuanDetailActivity.this, "tab_index") );
                Log.e("mytest","tab页点击的 "+tabIndex);

                // 加载相应列表
                page = 0;
                // Selecting a tab always starts over from page 0 and replaces the list, because
                // the two tabs request different reply sets.
                if (tabIndex == 2) {
                    isEssence = "false";
                } else if (tabIndex == 1) {
                    isEssence = "true";
                }
                requestReplyList(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the tab that is already selected only restyles the indicator and the text
            // colours; it does not reload anything.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // 更改选项卡颜色
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                tabLayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.black));
            }
        });
    }

    /**
     * Records the index carried by an IndexEvent; beyond storing it and logging it, no other
     * action is taken.
     */
    public void onEvent(EventMessages.IndexEvent event) {
        Log.e(TAG, "onEvent: event index : " + event.getIndex());
        eventIndex = event.getIndex();
        if (eventIndex == 0) {
        }
    }

    /** 控制按钮样式 */
    private void updateFollowButtons() {
        // Maps the follow-status value from hasGuanz onto the two buttons and onto the isFollowed
        // and isInvited flags. Values 2 and 3 show the follow button as followed, and 3 also marks
        // the invite as sent. With value 2, the invite button and isInvited keep whatever state
        // they had before.
        if (followStatus.getData() == 2 || followStatus.getData() == 3) {
            isFollowed = true;
            // On API 23 and above, the getDrawable overload that takes a theme is used, with a
            // null theme. Older devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= 23) {
                followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail, null));
            } else {
                followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail));
            }
            followTv.setTextColor(getResources().getColor(R.color.white));
            followTv.setText("已关注");

            if (followStatus.getData() == 3) {
                isInvited = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail, null));
                } else {
                    inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail));
                }
                inviteFollowTv.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            // Any value other than 2 or 3 resets both buttons to the red-border style and clears
            // both flags, so onClick will send add or invite on the next tap.
            isFollowed = false;
            if (Build.VERSION.SDK_INT >= 23) {
                followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red, null));
            } else {
                followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red));
            }
            followTv.setTextColor(getResources().getColor(R.color.title_color1));
            followTv.setText("关注");
            isInvited = false;
            if (Build.VERSION.SDK_INT >= 23) {
                inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red, null));
            } else {
                inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red));
            }
            inviteFollowTv.setTextColor(getResources().getColor(R.color.title_color1));
            inviteFollowTv.setText("邀关注");
        }

    }

    private void requestFollowStatus() {
        // Starts the startup chain. It reports whether the current user (the "uid" preference)
        // follows the author, passed as gaid and bgaid.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("gaid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        map.put("bgaid", authorId + "");
        // hideLoading is called in onSuccess, onError, onCancelled and onFinished, so the
        // indicator is cleared whatever the outcome. It is also cleared again in the catch block
        // when parsing fails.
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/hasGuanz", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "is GZ data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        // Both follow-up requests are started only when the status is 1. Any other
                        // status, or a failed request, stops the whole chain, and the post, counts
                        // and replies never load.
                        followStatus = JSON.parseObject(result, ISGZResult.class);
                        updateFollowButtons();
                        // Two branches now run side by side. The detail branch refreshes the
                        // replies after binding the post, and the reply-count branch goes on
                        // through the collect count and the author info, which refreshes the
                        // replies once more.
                        requestQuanDetail(true);
                        requestReplyNum();
                    }
                } catch (JSONException e) {
                    // A body without an integer "status" or a string "info" lands here, and the
                    // callback only logs it.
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void requestQuanDetail(final boolean shouldRequestList) {
        // Fetches the post by tieId and binds it. The flag decides whether the reply list is
        // reloaded as well; the startup chain and addScore pass true, while cancelZan passes
        // false.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getTie", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "quan detail data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        quanDetail = JSON.parseObject(result, QuanDetailResult.class);
                        bindQuanData();
                        // This reload calls requestReplyList with refresh true but does not reset
                        // page, so it loads whichever page was last requested.
                        if (shouldRequestList) {
                            requestReplyList(true);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void requestReplyNum() {
        // Fetches the reply count for the comment badge, then moves on to the collect count with
        // true, so the chain carries on into the author info.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getHFNum", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "respone Num data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        replyNum = JSON.parseObject(result, ResponeNumlResult.class);
                        commentNumTv.setText(replyNum.getData().getHfnum() + "");
                        // The true flag here is what eventually triggers requestPersonInfo and
                        // bindAgentInfo. Passing false would skip the author card and refresh the
                        // replies instead.
                        requestCangNum(true);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void requestZanNum(final Boolean shouldRequestCangNum) {
        // Fetches the like count on its own and shows the returned data as text. When the flag is
        // true, it continues into requestCangNum with the same value, and from there into the
        // author info.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getZan", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Zan Num data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        zanNum = JSON.parseObject(result, ZanNumlResult.class);
                        zanNumTv.setText(zanNum.getData() + "");

                        if (shouldRequestCangNum) {
                            requestCangNum(shouldRequestCangNum);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Fetches the collect count and shows it. When the flag is true, the chain continues into the
     * author info; when it is false, as it is after setCang or cancelCang, only the reply list is
     * refreshed.
     */
    private void requestCangNum(final Boolean toPersonInfo) {
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getCang", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Cang Num data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        cangNum = JSON.parseObject(result, CangNumlResult.class);
                        cangNumTv.setText(cangNum.getData() + "");

                        if (toPersonInfo) {
                            requestPersonInfo();
                        } else {
                            requestReplyList(true);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void requestPersonInfo() {
        // Fetches the author's member record by authorId. It is the last step of the startup count
        // branch.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", authorId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/getMemberInfo", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Person info data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        personInfo = JSON.parseObject(result, DetailPersonInfoResult.class);
                        bindAgentInfo();
                        // Refreshes the reply list again once the author card is bound; this is
                        // the end point of the count branch.
                        requestReplyList(true);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void requestReplyList(final boolean refresh) {
        // Loads one page of replies for the current tab. When refresh is true the list is
        // replaced; when it is false the new page is appended. Both paths stop the swipe spinner
        // on completion.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        // isJH and page are read when the request is built, so a tab change or page bump must
        // happen before this call.
        map.put("isJH", isEssence + "");
        map.put("page", (page) + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getHFList", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "respone list data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        replyList = JSON.parseObject(result, HFListlResult.class);

                        // On refresh the list is scrolled to the top and emptied before the new
                        // page is added, so an empty result leaves an empty list instead of the
                        // old rows.
                        if (refresh) {
                            contentList.scrollToPosition(0);
                            replies.clear();
                            replyAdapter.notifyDataSetChanged();
                        }
                        // An empty page adds nothing and does not scroll. On a bottom pull, the
                        // check a few lines below then lowers page again.
                        if (!replyList.getData().isEmpty()) {
                            replies.addAll(replyList.getData());
                            replyAdapter.notifyDataSetChanged();

                            // Page 0 pins the view to the first row and stacks rows from the top.
                            if (page == 0){
                                // 第一次加载，滚动到首行
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                layoutManager.setStackFromEnd(false);
                            } else {
                                // 加载更多，滚动到新一页附近
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                // Scrolls to a row derived from the page number and stacks rows
                                // from the end. For example, page 1 gives 1 × 10 − 4 = 6, and page
                                // 2 gives 16.
                                int newPosition = page * 10 - 4;
                                Log.e(TAG, "position: " + newPosition + "  page:" + page);
                                layoutManager.scrollToPositionWithOffset(newPosition, 0);
                                layoutManager.setStackFromEnd(true);
                            }
                        }
                    }
                    // Only load-more requests roll the page back. When the status is not 1, the
                    // check stops at that test and never reads replyList, which may still hold the
                    // previous response. For example, page 2 with an empty reply goes back to 1.
                    if (!refresh && (1 != status || replyList.getData().isEmpty())) page--;
                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    Log.e(TAG, "result error:" + e.toString());
                    // The spinner is stopped on a parse failure too. The page is not rolled back
                    // here, so a malformed body on a bottom pull still advances the page.
                    swipeRefresh.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                swipeRefresh.setRefreshing(false);
                // A failed load-more request returns the page to its previous value, so the next
                // bottom pull asks for the same page again.
                if (!refresh) page--;
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void setZan(final String tid, final boolean forReply) {
        // Sends a like for the given id from the current user. The post itself uses tieId, while a
        // reply uses that reply's own tid together with ispl=1.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tid + "");
        if (forReply) {
            map.put("ispl", "1");
        }
        map.put("aid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/setZan", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Set Zan data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        // A successful like goes through addScore, whose success reloads the post
                        // detail and the reply list, so the new counts appear.
                        addScore();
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void cancelZan() {
        // Removes the current user's like from the post. On success it reloads the detail without
        // the replies and turns the like count text white.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        map.put("aid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/cancleZan", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Cannel Zan data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        // requestQuanDetail(false) rebinds the post, including the like count, but
                        // leaves the reply list as it is.
                        requestQuanDetail(false);
                        zanNumTv.setTextColor(getResources().getColor(R.color.white));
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void setCang() {
        // Adds the post to the user's collection. On success only the collect count is fetched
        // again, and the false flag sends the chain on to a reply-list refresh instead of the
        // author info.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        map.put("aid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/setCang", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Set Cang data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        requestCangNum(false);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void cancelCang() {
        // Removes the post from the user's collection. On success it refreshes the count the same
        // way setCang does and turns the count text white.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", tieId + "");
        map.put("aid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/cancleCang", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Cannel Cang data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        requestCangNum(false);
                        cangNumTv.setTextColor(getResources().getColor(R.color.white));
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void sendInviteFollow() {
        // Sends an invite from the current user to the author (aid and byid). On success the
        // invite button gets the filled style with white text.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        map.put("byid", authorId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/sendYao", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Set QiuGz data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail, null));
                        } else {
                            inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail));
                        }
                        inviteFollowTv.setTextColor(getResources().getColor(R.color.white));
                        inviteFollowTv.setText("邀关注");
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void cancelInviteFollow() {
        // Sends the user and author ids and, on success, restores the red-border invite style.
        // onClick clears isInvited before calling it.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        map.put("byid", authorId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Message/sendYao", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Cannel  QiuGz data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red, null));
                        } else {
                            inviteFollowTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red));
                        }
                        inviteFollowTv.setTextColor(getResources().getColor(R.color.title_color1));
                        inviteFollowTv.setText("邀关注");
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void addFollow() {
        // Follows the author for the current user. Only the button style changes on success;
        // isFollowed was already set to true in onClick before the call.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("gaid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        map.put("bgaid", authorId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/addGuanz", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Set GUANZU data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail, null));
                        } else {
                            followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_quan_detail));
                        }
                        followTv.setTextColor(getResources().getColor(R.color.white));
                        followTv.setText("已关注");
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void cancelFollow() {
        // Unfollows the author and, on success, restores the red-border "关注" button. onClick has
        // already cleared isFollowed.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("gaid", PrefsHelper.getString(QuanDetailActivity.this, "uid") + "");
        map.put("bgaid", authorId + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/delGuanz", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "Cannel GUANZU data: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red, null));
                        } else {
                            followTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_border_red));
                        }
                        followTv.setTextColor(getResources().getColor(R.color.title_color1));
                        followTv.setText("关注");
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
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
        if (resultCode == RESULT_OK) {
            if (requestCode == 1006) {
                //评论
                page = 0;
                // isEssence is derived again from tabIndex. While tabIndex is still 0, because no
                // tab has been picked yet, it keeps its current value.
                if (tabIndex == 2) {
                    isEssence = "false";

                } else if (tabIndex == 1) {
                    isEssence = "true";
                }
                // Reloads from page 0 and replaces the list, so a newly posted reply shows up at
                // once.
                requestReplyList(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv: // 返回
                // ActivityCloser.close is called on this activity before finish ends it.
                ActivityCloser.close(this);
                finish();
                break;
            case R.id.share_iv: // 分享, once the post has loaded
                if (quanDetail != null) {
                    showShareDialog();
                }
                break;
            case R.id.quan_img_iv: // 图片详情
                // Passes the full image path built from the post's image name as the "imgs" extra.
                // This reads quanDetail, so it needs the post to be loaded.
                Intent spaceIntent = new Intent(QuanDetailActivity.this, SpaceImageDetailActivity.class);
                spaceIntent.putExtra("imgs", "http://203.0.113.10/public/static/Uploads/" + quanDetail.getData().getImg());
                startActivity(spaceIntent);
                break;
            case R.id.per_info_ll: // 个人信息
                Intent intent = new Intent(QuanDetailActivity.this, MyHomeInfoActivity.class);
                // The author's home page is opened with the author id from the launching intent.
                intent.putExtra("aid", authorId + "");
                startActivity(intent);
                break;
            case R.id.bei_quanzu: // 邀请关注
                // The follow and invite buttons do nothing when the current user is the author.
                if (!PrefsHelper.getString(QuanDetailActivity.this, "uid").equals(authorId)) {
                    // The local flag is toggled before the request starts. The button style
                    // changes only when the server returns status 1.
                    if (isInvited) {
                        isInvited = false;
                        cancelInviteFollow();
                    } else {
                        isInvited = true;
                        sendInviteFollow();
                    }
                }
                break;
            case R.id.quanzu_tv:// 关注
                if (!PrefsHelper.getString(QuanDetailActivity.this, "uid").equals(authorId)) {
                    if (isFollowed) {
                        isFollowed = false;
                        cancelFollow();
                    } else {
                        isFollowed = true;
                        addFollow();
                    }
                }
                break;
            case R.id.huifu_tv: // 回复
                Intent replyIntent = new Intent(QuanDetailActivity.this, ResponeInfoActivity.class);
                // The post id is passed as "parentid". The result comes back to onActivityResult
                // under request code 1006.
                replyIntent.putExtra("parentid", tieId);
                startActivityForResult(replyIntent, 1006);
                break;
            case R.id.zan_tl: // 赞
                // Liking the post passes false, so no ispl flag is sent; reply likes go through
                // onZanClick instead.
                setZan(tieId, false);
                break;
            case R.id.cang_tl: // 藏
                setCang();
                break;

            case R.id.share_wx_ll:
                // A share to WEIXIN is attempted only when UMShareAPI reports that platform
                // installed; otherwise a toast is shown. In both cases addScore runs after the if
                // statement.
                if (UMShareAPI.get(QuanDetailActivity.this).isInstall(QuanDetailActivity.this, SHARE_MEDIA.WEIXIN)) {
                    com.umeng.socialize.media.UMWeb shareContent = new com.umeng.socialize.media.UMWeb(shareUrl);
                    shareContent.setTitle(quanDetail.getData().getTitle());
                    // The thumbnail path from getTimg is appended to the server host. The title,
                    // description and link come from the loaded post and shareUrl.
                    shareContent.setThumb(new UMImage(QuanDetailActivity.this, "http://203.0.113.10" + quanDetail.getData().getTimg()));
                    shareContent.setDescription(quanDetail.getData().getContent());
                    new ShareAction(QuanDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(shareContent)
                            .share();

                } else {
                    Toast.makeText(QuanDetailActivity.this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                addScore();
                break;
            case R.id.share_wx_frend_ll:
                if (UMShareAPI.get(QuanDetailActivity.this).isInstall(QuanDetailActivity.this, SHARE_MEDIA.WEIXIN)) {
                    com.umeng.socialize.media.UMWeb shareContent = new com.umeng.socialize.media.UMWeb(shareUrl);
                    shareContent.setTitle(quanDetail.getData().getTitle());
                    shareContent.setThumb(new UMImage(QuanDetailActivity.this, "http://203.0.113.10" + quanDetail.getData().getTimg()));
                    shareContent.setDescription(quanDetail.getData().getContent());
                    // The same content as the case above, sent to WEIXIN_CIRCLE instead of WEIXIN.
                    new ShareAction(QuanDetailActivity.this)
                            .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(shareContent)
                            .share();

                } else {
                    Toast.makeText(QuanDetailActivity.this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                addScore();
                break;
            case R.id.share_qq_ll:
                // The QQ and QZONE cases share without checking whether the platform is installed,
                // and they always call addScore.
                com.umeng.socialize.media.UMWeb shareContent = new com.umeng.socialize.media.UMWeb(shareUrl);
                shareContent.setTitle(quanDetail.getData().getTitle());
                shareContent.setThumb(new UMImage(QuanDetailActivity.this, "http://203.0.113.10" + quanDetail.getData().getTimg()));
                shareContent.setDescription(quanDetail.getData().getContent());

                new ShareAction(QuanDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.QQ)
                        .withMedia(shareContent)
                        .share();
                addScore();
                break;
            case R.id.share_qq_kj_ll:
                com.umeng.socialize.media.UMWeb shareContent2 = new com.umeng.socialize.media.UMWeb(shareUrl);
                shareContent2.setTitle(quanDetail.getData().getTitle());
                shareContent2.setThumb(new UMImage(QuanDetailActivity.this, "http://203.0.113.10" + quanDetail.getData().getTimg()));
                shareContent2.setDescription(quanDetail.getData().getContent());

                new ShareAction(QuanDetailActivity.this)
                        .setPlatform(SHARE_MEDIA.QZONE)
                        .withMedia(shareContent2)
                        .share();
                addScore();
                break;

            case R.id.share_canel:
                // The only case that closes the share dialog; the platform cases leave it open.
                shareDialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void addScore() {
        // Posts scoreType 1 for the current user. A successful call reloads the post and refreshes
        // the replies, which is how likes and shares lead to updated counts.
        showLoading(true);
        Map<String, String> map = new HashMap<String, String>();
        map.put("aid", PrefsHelper.getString(QuanDetailActivity.this, "uid"));
        map.put("scoreType", "1");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/index/addScore", map, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "score set: " + result);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");

                    if (1 == status) {
                        // requestReplyList is reached with refresh true through this reload, at
                        // the current page value.
                        requestQuanDetail(true);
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
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                hideLoading();
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Share callback that shows a toast for errors, with the error message, and for cancelled
     * shares; a successful result is only logged.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        /**
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e(TAG, "onResult: share success onResult: ");
            switch (platform){
                default:
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(QuanDetailActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(QuanDetailActivity.this,"取消了",Toast.LENGTH_LONG).show();

        }
    };

    private boolean isQqInstalled() {
        // Scans every installed package and returns true at the first exact match on the fixed
        // package name. It returns false when the list is null or nothing matches.
        List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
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
     * Link used as the target of every UMWeb share, whatever post is open.
     */
    private String shareUrl = "http://203.0.113.10/appupdate.html";

    @Override
    public void onItemClick(View view, String position) {
        Log.e(TAG, "onItemClick: 第 " + position + " 条");
    }

    private void showShareDialog() {
        // Builds a fresh dialog from share_show_to_up on each call and rebinds the five share view
        // fields, so onClick always sees the views of the dialog that is showing.
        shareDialog = new Dialog(this, R.style.MyDialog);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.share_show_to_up, null);

        // 获取控件
        shareWxLl = (LinearLayout) dialogView.findViewById(R.id.share_wx_ll);
        shareWxFriendLl = (LinearLayout) dialogView.findViewById(R.id.share_wx_frend_ll);
        shareQqLl = (LinearLayout) dialogView.findViewById(R.id.share_qq_ll);
        shareQqZoneLl = (LinearLayout) dialogView.findViewById(R.id.share_qq_kj_ll);
        shareCancelRl = (RelativeLayout) dialogView.findViewById(R.id.share_canel);
        // Must run after the views above are found; otherwise the listeners would be set on the
        // previous dialog's views or on null.
        setShareClickListeners();
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        // setLayout and the window settings are applied after show, with the width set to the full
        // screen width from DensityUtil, the height set to wrap content, and the window anchored
        // at the bottom.
        shareDialog.setContentView(dialogView);
        shareDialog.show();
        DisplayMetrics metrics = DensityUtil.getDisplayMetrics(this);
        int width;
        width = metrics.widthPixels;//宽始终填满屏幕
        Window win = shareDialog.getWindow();
        win.setGravity(Gravity.BOTTOM);//窗口在底部
        win.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口弹出动画
        win.setWindowAnimations(R.style.PopupAnimation);
    }

    private void setShareClickListeners() {
        // Routes the five share views through ActivityClickListener to the share cases in onClick.
        shareWxLl.setOnClickListener(new ActivityClickListener(this));
        shareWxFriendLl.setOnClickListener(new ActivityClickListener(this));
        shareQqLl.setOnClickListener(new ActivityClickListener(this));
        shareQqZoneLl.setOnClickListener(new ActivityClickListener(this));
        shareCancelRl.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onZanClick(View v, String position) {
        setZan(replies.get(Integer.parseInt(position)).getTid() + "", true);
    }

    @Override
    public void onContentClick(View v, String position) {
        Log.e(TAG, "onItemClick: 第 " + position + " 条");
        Intent intent = new Intent(QuanDetailActivity.this, AboutDetailActivity.class);
        intent.putExtra("content", replies.get(Integer.parseInt(position)).getContent() + "");
        startActivity(intent);
    }

    @Override
    public void onPersonInfoClick(View v, String position) {
        Log.e(TAG, "onItemClick: 第 " + position + " 条");
        Intent intent = new Intent(QuanDetailActivity.this, MyHomeInfoActivity.class);
        intent.putExtra("aid", replies.get(Integer.parseInt(position)).getAid() + "");
        startActivity(intent);
    }
}
