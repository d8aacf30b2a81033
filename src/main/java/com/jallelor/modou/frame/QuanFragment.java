/*
 * Shows a forum screen of posts for one selected circle, with three tabs: all posts, the hot list,
 * and a ranked user list. The fragment keeps its view across view recreation and registers for
 * index events. It binds clicks, sets up the post list, then loads the circle types. That load
 * picks a circle id and fetches page 0 of posts, and the first successful post load builds the
 * tabs. All three tabs share one RecyclerView, one SwipyRefreshLayout and the `page`, `tid` and
 * `tabIndex` fields. Each setupX call swaps in a fresh list, adapter and refresh listener, so it
 * must run before the matching loadX, whose callback fills whatever list is current. A separate
 * update check can show a forced or optional update dialog.
 */
package com.jallelor.modou.frame;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.activity.LoginActivity;
import com.jallelor.modou.activity.MyHomeInfoActivity;
import com.jallelor.modou.activity.QuanDetailActivity;
import com.jallelor.modou.activity.QuanSortListActivity;
import com.jallelor.modou.adapter.HotAdapter;
import com.jallelor.modou.adapter.JFListAdapter;
import com.jallelor.modou.adapter.QuanListAdapter;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.AllQuanResult;
import com.jallelor.modou.http.ArtIndexResult;
import com.jallelor.modou.http.HelperVersionResult;
import com.jallelor.modou.http.HotListResult;
import com.jallelor.modou.http.JFListResult;
import com.jallelor.modou.http.QuanListResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.update.ActivityCollector.DensityUtil;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.view.ActivityClickListener;
import com.jallelor.modou.view.QuanPickerDialog;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Handles item clicks from all three adapters; onItemClick, onItemClick6 and onItemClick5 index
 * into tieList, hotList and darenList respectively, so each must only fire while its own adapter
 * is attached.
 */
public class QuanFragment  extends BaseFragment implements View.OnClickListener, HotAdapter.OnItemClickListener, JFListAdapter.OnItemClickListener, QuanListAdapter.OnItemClickListener, QuanListAdapter.OnItemLongClickListener {


    private static final String TAG = "QuanFragment";

    private TextView selectQuanText;
    private ImageView backImage;
    private LinearLayout viewLayout;
    private TabLayout tabLayout;
    private RecyclerView contentList;
    private SwipyRefreshLayout swipeRefresh;
    private RelativeLayout titleLayout;
    private ImageView homeTitleImage;
    private TextView configText;

    /**
     * Index carried by the last IndexEvent; only the value 1 triggers a reload in onEvent.
     */
    private int eventIndex = 0;

    private AllQuanResult allQuanResult;

    /**
     * Zero-based page number sent to the server by every tab. It is reset to 0 on a tab switch, a
     * circle pick or a pull from the top. It is incremented before a pull from the bottom and
     * decremented again if that request fails, so the next pull retries the same page.
     */
    private int  page = 0;

    /**
     * 0 means posts, 1 the hot list, 2 the user list; a circle pick uses it to choose which setup
     * and load pair to run.
     */
    private int tabIndex;

    private boolean isLoaded;

    List<Fragment> fragmentList;
    Fragment currentFragment;
    List<String> titleList;
    ArtIndexResult artIndexResult;

    int counter = 0;

    private QuanPickerDialog quanPicker; //圈子选择dialog
    /**
     * Sent as tpId by the post and hot list requests; the user list request does not send it.
     */
    private int tid = 0; // 当前选中的圈子id


    private QuanListResult quanListResult;
    /**
     * Owned by the adapter created in setupTieList and replaced on every call to it, so callbacks
     * always append to the instance that is current when the response arrives.
     */
    private ArrayList<QuanListResult.DataBean.TiezBean> tieList;
    private QuanListAdapter tieAdapter;

    private HotListResult hotListResult;
    private ArrayList<HotListResult.DataBean> hotList;
    private HotAdapter hotAdapter;

    private JFListResult darenListResult;
    private ArrayList<JFListResult.DataBean> darenList;
    private JFListAdapter darenAdapter;

    private View rootView = null;//缓存Fragment view


    /**
     * Filled from the "info" field of the update response and shown as the update dialog title.
     */
    private String updateInfo = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: bindListeners needs the views from onCreateView, and setupTieList must
        // create tieList and tieAdapter before loadQuanTypes, whose callback ends in loadTieList
        // writing into them.
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this, EventMessages.IndexEvent.class);

        bindListeners();
        setupTieList();
        loadQuanTypes();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused, so field references stay valid
        // across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_quan, null);
            initViews(rootView);
        }
        // A View can have only one parent, so the cached root is detached from its previous
        // container before being returned; without this, adding it to the new container throws
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private HelperVersionResult versionResult;

    /**
     * Clears the stored APKURL preference, then runs the server version check.
     */
    private void resetApkUrlAndCheck() {
        PrefsHelper.put(getActivity(), "APKURL", "");
        checkUpdate();
    }

    /**
     * Asks the server whether the installed versionCode needs an update. A status of 200 with
     * is_update 1 opens a dialog: the forced one when mustdownload is 1, otherwise the optional
     * one unless it was already skipped in this process, in which case tabs are set up directly.
     * Any other status, or is_update 0, does nothing further here.
     */
    private void checkUpdate() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("edition",  ActivityCollector.ActivityCloser.getPackageInfo(getActivity()).versionCode + "");//请求版本  版本
        // Sign input is the parameter names and values concatenated in a fixed order and
        // uppercased. For example, versionCode 12 gives "EDITION12PLATFORMANDROID".
        String needSign =  "edition" + ActivityCollector.ActivityCloser.getPackageInfo(getActivity()).versionCode;
        params.put("platform","android");//平台
        params.put("sign", HttpUtil.sign((needSign + "platform" + "android").toUpperCase(), "YOUR_SIGN_KEY")); //签名
        Log.e(TAG, "mytest升级");
        HttpUtil.request("http://203.0.113.7/index.php?s=/index/Account/isUpdate", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "mytest主包版本" + result);

                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    // getString throws JSONException when "info" is absent, so a response without
                    // it is handled by the catch below and shows no dialog.
                    updateInfo = obj.getString("info");
                    if (200 == status) {
                        versionResult = JSON.parseObject(result, HelperVersionResult.class);
                        if (versionResult.getIs_update() == 1) {
                            if (versionResult.getMustdownload() == 1) {
                                showUpdateDialog(1); //强制更新
                            } else {
                                // Static flag shared through HttpUtil; it is set when the user
                                // cancels the optional dialog, so later checks in the same process
                                // skip straight to the tabs.
                                if (!HttpUtil.updateSkipped) {
                                    showUpdateDialog(0); // 点击确定更新，稍后更新
                                } else {
                                    setupTabs();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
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

            // xUtils calls onFinished after success, error or cancel, so the loading indicator is
            // hidden on every path, including the ones above that don't hide it themselves.
            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }


    /**
     * type 1 is the forced update and 0 the optional one. OK stores the download link under APKURL
     * and starts the download, and only the forced case also sets up tabs. Cancel ends the process
     * for a forced update; for an optional one it marks the update as skipped and sets up tabs.
     */
    private void showUpdateDialog(int type) {
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_circle_dialog, null);
        TextView titleText = (TextView) outerView.findViewById(R.id.title_tv);
        // The server text carries literal backslash-n sequences, which are turned into real line
        // breaks here.
        titleText.setText(updateInfo.replace("\\n", "\n"));
        Button okButton = (Button) outerView.findViewById(R.id.draft_ok);
        Button cancelButton = (Button) outerView.findViewById(R.id.draft_cancel);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        // Touching outside the dialog won't close it, so one of the two buttons must decide the
        // outcome.
        dialog.setCanceledOnTouchOutside(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 安装
                if (type == 1) {
                    PrefsHelper.put(getActivity(), "APKURL", versionResult.getLinkurl());
                    startDownload();
                    setupTabs();
                    dialog.dismiss();
                } else {
                    PrefsHelper.put(getActivity(), "APKURL", versionResult.getLinkurl());
                    startDownload();
                    dialog.dismiss();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    dialog.dismiss();
                    System.exit(0);
                    ActivityManager activityManager =
                            (ActivityManager) getActivity().getSystemService(
                                    Context.ACTIVITY_SERVICE);
                    activityManager.killBackgroundProcesses(getActivity().getPackageName());
                } else {
                    HttpUtil.updateSkipped = true;
                    setupTabs();
                    dialog.dismiss();
                }

            }
        });

        dialog.setContentView(outerView);
        dialog.show();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Width is 85% of the display and height is 179dp converted to pixels; for example, a 1080
        // px wide display gives 918 px.
        dialog.getWindow().setLayout((int) (display.getWidth() * 0.85), DensityUtil.dp2px(getActivity(), 179));
    }


    /**
     * Runs once per inflated root, so these fields always point into the cached rootView.
     */
    private void initViews(View view) {
        selectQuanText = (TextView) view.findViewById(R.id.select_quan);
        backImage = (ImageView) view.findViewById(R.id.back_iv);
        viewLayout = (LinearLayout) view.findViewById(R.id.view_ll);
        tabLayout = (TabLayout) view.findViewById(R.id.list_tab);
        contentList = (RecyclerView) view.findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh);
        titleLayout = (RelativeLayout) view.findViewById(R.id.tl_title);
        homeTitleImage = (ImageView) view.findViewById(R.id.home_title_iv);
        configText = (TextView) view.findViewById(R.id.config_tv);
    }




    /**
     * The three click targets are routed through ActivityClickListener wrapping this fragment, so
     * their ids are handled in onClick below.
     */
    private void bindListeners() {
        selectQuanText.setOnClickListener(new ActivityClickListener(this));
        homeTitleImage.setOnClickListener(new ActivityClickListener(this));
        configText.setOnClickListener(new ActivityClickListener(this));
        contentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Acts only when the finger lifts. Returning false below leaves the event to
                // RecyclerView, so normal scrolling and item clicks still work.
                if (motionEvent.getAction()==MotionEvent.ACTION_UP) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // The offset is a third of the screen height; for example, a 1920 px tall
                    // screen gives 640.
                    scrollForward(4, metrics.heightPixels/3);



                }
                return false;
            }
        });
    }

    /**
     * Fetches all circles and, on status 1, chooses the current circle, then loads posts for it.
     * The saved ordering is applied only when both "ttsort" and "uid" are stored. The circle comes
     * from the saved "grid_positon" index, or the first entry when none is stored. The data must
     * be non-empty, and a saved index must be numeric and within range.
     */
    private void loadQuanTypes() {
     
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        HttpUtil.request("http://203.0.113.7/index.php?s=/index/Tie/getTypes", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "all quan data: " + result);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    String info = obj.getString("info");
                    Log.e(TAG, "quan init: " + PrefsHelper.getString(getActivity(), "grid_positon"));
                    if (1 == status) {
                        allQuanResult = JSON.parseObject(result, AllQuanResult.class);
                        // Reordering happens before the index lookup below, so a saved position
                        // refers to the reordered list.
                        if (!"".equals(PrefsHelper.getString(getActivity(), "ttsort")) && !"".equals(PrefsHelper.getString(getActivity(), "uid"))) {
                            filterSortedQuans();
                            applySortedQuans();
                        }

                        if ("".equals(PrefsHelper.getString(getActivity(), "grid_positon"))) {

                            selectQuanText.setText(allQuanResult.getData().get(0).getTpname());
                            tid = allQuanResult.getData().get(0).getTpid();

                        } else {

                            int position = Integer.parseInt(PrefsHelper.getString(getActivity(), "grid_positon"));
                            selectQuanText.setText(allQuanResult.getData().get(position).getTpname());
                            tid = allQuanResult.getData().get(position).getTpid();
                        }

                        // Posts load with the current page value; only the JSONException branch
                        // below covers a malformed response, not an empty circle list.
                        loadTieList(true); // 加载帖子列表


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
     * Tabs are added only when none exist, because this runs on every successful post load and on
     * several update dialog paths. Adding the first tab to an empty TabLayout selects it before
     * the listener is attached, so building the tabs never triggers a load. The listener is
     * replaced on each call.
     */
    private void setupTabs() {
        if (tabLayout.getTabCount() == 0) {
            tabLayout.addTab(tabLayout.newTab().setText("全部").setIcon(R.mipmap.quan_all));
            tabLayout.addTab(tabLayout.newTab().setText("热门").setIcon(R.mipmap.quan_hot));
            tabLayout.addTab(tabLayout.newTab().setText("达人").setIcon(R.mipmap.qu_daren));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                // The selected index is persisted under "tab_index" as well as kept in tabIndex.
                PrefsHelper.put(getActivity(), "tab_index", tab.getPosition());
                tabIndex = tab.getPosition();
            
                // Every tab change restarts paging, rebuilds that tab's adapter and loads a fresh
                // first page.
                page = 0;
                if (tabIndex == 0) {
                    setupTieList();
                    loadTieList(true);

                } else if (tabIndex == 1) {
                    setupHotList();
                    loadHotList(true);

                } else if (tabIndex == 2) {
                    setupDarenList();
                    loadDarenList(true);
                }
                Log.e(TAG, "click: tab index: " + PrefsHelper.getInt(getActivity(), "tab_index"));
                Log.e("mytest", "tab页点击的 " + tabIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab only restyles it, with both text colors the same, and
            // doesn't reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                tabLayout.setTabTextColors(getResources().getColor(R.color.black_light), getResources().getColor(R.color.black_light));
            }
        });
    }

    /**
     * Gives the post tab a fresh list and adapter, replacing whatever adapter the shared
     * RecyclerView held.
     */
    private void setupTieList() {
        tieList = new ArrayList<>();
        tieAdapter = new QuanListAdapter(tieList, getActivity());
        contentList.setAdapter(tieAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Item decorations survive adapter swaps, so the spacing is added only once across all
        // three tabs.
        if (contentList.getItemDecorationCount() == 0) {
            contentList.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.dp1));
        }
        // A pull from the top reloads page 0 and replaces the list; a pull from the bottom
        // requests the next page and appends it.
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadTieList(true);
                        break;
                    case BOTTOM:
                        page += 1;
                        loadTieList(false);
                        break;
                }
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        tieAdapter.setOnItemClickListener(QuanFragment.this);
        tieAdapter.setOnItemLongClickListener(QuanFragment.this);
    }


    /**
     * Same wiring as setupTieList for the hot list, with hotAdapter reporting clicks through
     * setItemListener.
     */
    private void setupHotList() {
        hotList = new ArrayList<>();
        hotAdapter = new HotAdapter(hotList, getActivity());
        contentList.setAdapter(hotAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (contentList.getItemDecorationCount() == 0) {
            contentList.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.dp1));
        }
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadHotList(true);
                        break;
                    case BOTTOM:
                        page += 1;
                        loadHotList(false);
                        break;
                }
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        hotAdapter.setItemListener(QuanFragment.this);
    }

    /**
     * Same wiring for the user list; its requests page through the server but don't filter by
     * circle.
     */
    private void setupDarenList() {
        darenList = new ArrayList<>();
        darenAdapter = new JFListAdapter(darenList, getActivity());
        contentList.setAdapter(darenAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (contentList.getItemDecorationCount() == 0) {
            contentList.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.dp1));
        }
        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                switch (direction) {
                    case TOP:
                        page = 0;
                        loadDarenList(true);
                        break;
                    case BOTTOM:
                        page += 1;
                        loadDarenList(false);
                        break;
                }
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        darenAdapter.setOnItemClickListener(QuanFragment.this);
    }

    //圈子选择dialog，显示于圈名标签下方
    private void showQuanPicker(View parent) {
        // Does nothing until the circle types have loaded. The picker is created once and reused,
        // but it gets the current, possibly reordered data each time.
        if (allQuanResult != null) {
            if (quanPicker == null) {
                quanPicker = new QuanPickerDialog(getActivity());
            }
            quanPicker.setData(allQuanResult.getData()).setPickListener(new QuanPickerDialog.QuanPickListener() {
                @Override
                public void onPicked(int position) {
                    // The picked position indexes the same list just passed to setData, so the
                    // name and tid match the row the user saw.
                    Log.e("mytest", "点击弹出滚到第 +  " + position + " 圈子名: " + allQuanResult.getData().get(position).getTpname());

                    selectQuanText.setText(allQuanResult.getData().get(position).getTpname());
                    tid = allQuanResult.getData().get(position).getTpid();
                  
                    // The current tab reloads from page 0 for the new circle; the user tab reloads
                    // too even though its request ignores tid.
                    page = 0;
                    if (tabIndex == 0) {
                        setupTieList();
                        loadTieList(true);

                    } else if (tabIndex == 1) {
                        setupHotList();
                        loadHotList(true);

                    } else if (tabIndex == 2) {
                        setupDarenList();
                        loadDarenList(true);
                    }
                }

                @Override
                public void onCancel() {

                }
            }).setCancelable(false).show(parent, 0, 3);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_quan:
                showQuanPicker(selectQuanText);
                break;
            case R.id.home_title_iv:
                // Sends a broadcast carrying position "1" for a receiver elsewhere in the app to
                // act on.
                Intent intent = new Intent("com.example.mychangetab");
                intent.putExtra("position", "1");
                getActivity().sendBroadcast(intent);
                break;
            case R.id.config_tv:
                // Opens the circle sorting screen with request code 1007. onActivityResult doesn't
                // check that code, so a new order takes effect the next time loadQuanTypes runs.
                startActivityForResult(new Intent(getActivity(), QuanSortListActivity.class), 1007);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "mytest onActivityResult: "+ requestCode + " resultCode: " +resultCode);
        // Every result, whatever its code, is forwarded to the share API so its login or share
        // flows can finish.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * Circles in the user's saved order; rebuilt by filterSortedQuans and installed by
     * applySortedQuans.
     */
    private ArrayList<AllQuanResult.DataBean> sortedQuans = new ArrayList<>();

    /**
     * "ttsort" is a comma-separated list of tpids. For each id in saved order, the first circle
     * with that tpid is appended; ids with no match are dropped, and circles not listed are left
     * out. For example, "5,2" against tpids [2,3,5] gives [5,2].
     */
    private void filterSortedQuans() {
        if (!"".equals(PrefsHelper.getString(getActivity(), "ttsort"))) {
            sortedQuans = new ArrayList<>();
            String[] sortedIds = PrefsHelper.getString(getActivity(), "ttsort").split(",");

            for (int m = 0; m < sortedIds.length; m++) {
                for (int n = 0; n < allQuanResult.getData().size(); n++) {
                    if (sortedIds[m].equals(allQuanResult.getData().get(n).getTpid()+"")) {
                        sortedQuans.add(allQuanResult.getData().get(n));
                        break;
                    }
                }
            }

        }
    }

    /**
     * An empty result keeps the server order, so a saved string matching no circle never empties
     * the list.
     */
    private void applySortedQuans() {
        if (!sortedQuans.isEmpty()) {
            allQuanResult.setData(sortedQuans);
        }
    }


    /**
     * Writes the bitmap as a PNG named after the current time in milliseconds at the root of
     * external storage. The quality value has no effect for PNG, which is lossless. The File is
     * returned even when writing failed, since exceptions are only logged.
     */
    public static File saveBitmap(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        final File dirs = new File(path);
        File file = new File(dirs, System.currentTimeMillis() + ".png");
        if(!dirs.exists()){
            dirs.mkdirs();
        }
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    protected boolean isAppInstalled(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "start onResume~~~");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /* 列表请求结果 */

    /**
     * 查询帖子列表
     *
     * @param isRefresh
     */
    public void loadTieList(final boolean isRefresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("tpId", "" + tid);
        params.put("page", "" + page);
        Log.e("mytest", "tid   " + tid + "   page   " + page);

        HttpUtil.request("http://203.0.113.7/index.php?s=/index/Lists/getListData", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "列表" + " onSuccess: " + result);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    String info = obj.getString("info");
                    if (1 == status) {
                        // Tabs are created once posts load successfully; setupTabs guards against
                        // adding duplicates.
                        setupTabs();
                        quanListResult = JSON.parseObject(result, QuanListResult.class);
                        if (isRefresh) {
                            contentList.scrollToPosition(0);
                            tieList.clear();
                            tieAdapter.notifyDataSetChanged();
                        }
                        if (!quanListResult.getData().getTiez().isEmpty()) {
                            tieList.addAll(quanListResult.getData().getTiez());
                            tieAdapter.notifyDataSetChanged();
                            // The first page scrolls to the top and lays out from the start.
                            if (page == 0) {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(0, 0);
                                layoutManager.setStackFromEnd(false);
                            } else {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
                                // Assumes 10 items per page and lands a few rows before the new
                                // batch. For example, page 2 gives position 16, with the list
                                // stacked from the end.
                                int position = page * 10 - 4;
                                Log.e(TAG, "position: " + position + "  page:" + page);
                                layoutManager.scrollToPositionWithOffset(position, 0);
                                layoutManager.setStackFromEnd(true);
                            }
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("mytest", "result error:" + e.toString());
                    swipeRefresh.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                swipeRefresh.setRefreshing(false);
                // A failed append rolls page back, so the next bottom pull asks for the same page
                // again; refresh requests leave page at 0.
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
     * 热门列表
     *
     * @param isRefresh
     */

    public void loadHotList(final boolean isRefresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("tpId", "" + tid);
        params.put("page", "" + page);
        Log.e(TAG, "geHotList: tid   " + tid + "   page   " + page);
        HttpUtil.request("http://203.0.113.7/index.php?s=/index/Lists/getJHList", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "hot list onSuccess: " + result);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    String info = obj.getString("info");
                    if (1 == status) {

                        hotListResult = JSON.parseObject(result, HotListResult.class);

                        if (isRefresh) {
                            contentList.scrollToPosition(0);
                            hotList.clear();
                            hotAdapter.notifyDataSetChanged();
                        }
                        if (!hotListResult.getData().isEmpty()) {
                            hotList.addAll(hotListResult.getData());
                            hotAdapter.notifyDataSetChanged();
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
                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("mytest", "result error:" + e.toString());
                    swipeRefresh.setRefreshing(false);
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
     * 达人列表
     *
     * @param isRefresh
     */

    public void loadDarenList(final boolean isRefresh) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        Log.e(TAG, "geDaRenList: tid   " + tid + "   page   " + page);
        HttpUtil.request("http://203.0.113.7/index.php?s=/index/Account/getJfList", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "daren list onSuccess: " + result);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    int status = obj.getInt("status");
                    String info = obj.getString("info");
                    if (1 == status) {
                        darenListResult = JSON.parseObject(result, JFListResult.class);
                        if (isRefresh) {
                            contentList.scrollToPosition(0);
                            darenList.clear();
                            darenAdapter.notifyDataSetChanged();
                            // The mark is applied before addAll, so it travels into darenList with
                            // the batch.
                            if (!darenListResult.getData().isEmpty()) {
                                darenListResult.getData().get(0).setPage(1);
                            }
                        } else if (!darenListResult.getData().isEmpty()) {
                            darenListResult.getData().get(0).setPage(0);
                        }

                        if (!darenListResult.getData().isEmpty()) {
                            darenList.addAll(darenListResult.getData());
                            darenAdapter.notifyDataSetChanged();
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
                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("mytest", "result error:" + e.toString());
                    swipeRefresh.setRefreshing(false);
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
     * Scrolls by the last visible position times offset; for example, last visible 5 and offset
     * 640 give 3200 px, and 0 gives no scroll. Each call adds a listener that removes itself when
     * scrolling goes idle or when the last visible position reaches position + 1, so listeners
     * don't pile up across touches.
     */
    public void scrollForward(final int position, final int offset) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager)contentList.getLayoutManager();
        int scrollY = layoutManager.findLastVisibleItemPosition() * offset;
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    contentList.removeOnScrollListener(this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(layoutManager.findLastVisibleItemPosition() == position + 1) {
                    contentList.smoothScrollBy(0, 0);
                    contentList.removeOnScrollListener(this);
                }
            }
        });
        contentList.smoothScrollBy(0,scrollY);
    }

    @Override
    public void onItemClick(View view, String position) {
        Log.e("mytest", "点击的"+ position + "条");
        if ("".equals(PrefsHelper.getString(getActivity(), "uid"))) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), QuanDetailActivity.class);
            intent.putExtra("tid", "" + tieList.get(Integer.parseInt(position)).getTid());
            intent.putExtra("aid", "" + tieList.get(Integer.parseInt(position)).getAid());
            startActivity(intent);
        }
    }

    @Override
    public void onItemLongClick(View view, String position) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onActivityCreated, so events stop reaching this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
    }

    /**
     * Index 1 reloads the circles and returns to the post tab. setupTieList runs synchronously,
     * before the network callback, so the new list exists when loadTieList fills it.
     */
    public void onEvent(EventMessages.IndexEvent event) {
        Log.e(TAG, "onEvent: event index : " + event.getIndex());
        eventIndex = event.getIndex();
        if (eventIndex == 1) {
            loadQuanTypes();
            tabIndex = 0;
            setupTieList();
        }

    }

    @Override
    public void onItemClick6(View view, String position) {
        // Same login gate as post clicks, but it indexes hotList, so it must only fire while
        // hotAdapter is attached.
        if ("".equals(PrefsHelper.getString(getActivity(), "uid"))) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), QuanDetailActivity.class);
            intent.putExtra("tid", "" + hotList.get(Integer.parseInt(position)).getTid());
            intent.putExtra("aid", "" + hotList.get(Integer.parseInt(position)).getAid());
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick5(View view, String position) {
        Log.e(TAG, "onItemClick: 第 " + position + " 条");
        Intent intent = new Intent(getActivity(), MyHomeInfoActivity.class);
        intent.putExtra("aid", "" + darenList.get(Integer.parseInt(position)).getId());
        startActivity(intent);
    }
}
