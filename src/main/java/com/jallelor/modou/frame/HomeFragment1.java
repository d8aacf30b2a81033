/*
 * Shows a paged, category-filtered article list with tabs. Pulling at the top or bottom, picking a
 * tab or picking a popup entry reloads the list. onActivityCreated registers for IndexEvent, then
 * requests the category list and the first article page in parallel. The category response builds
 * the tabs. Every list request reads the shared categoryId and page fields, so callers set both
 * before calling loadArticles. A separate version check can show a forced or optional update
 * dialog. Either branch feeds back into setupTabs, and the shared HttpUtil.updateSkipped flag
 * decides whether the stored "APKURL" preference is wiped on each navigation.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.ContentListAdapter;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.ArtIndexResult;
import com.jallelor.modou.http.ContentListResult;
import com.jallelor.modou.http.HelperVersionResult;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.update.ActivityCollector.DensityUtil;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.view.TabPopupWindow;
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

public class HomeFragment1 extends BaseFragment implements View.OnClickListener, ContentListAdapter.OnItemClickListener, ContentListAdapter.OnItemLongClickListener {

    private static final String TAG = "HomeFragment";
    private SwipyRefreshLayout refreshLayout;
    /**
     * The same list instance is handed to ContentListAdapter, so loadArticles mutates it in place
     * and then calls notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<ContentListResult.DataBean.TuijBean> recommendList;
    private boolean pendingScroll;
    /**
     * Last index received through IndexEvent; setupTabs restores the saved tab only when this is
     * 1, otherwise it falls back to tab 0.
     */
    private int eventIndex = 0;
    List<Fragment> fragmentList;
    Fragment currentFragment;
    List<String> titleList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregister in onDestroy; onEvent is the handler for
        // IndexEvent.
        EventBus.getDefault().register(this, EventMessages.IndexEvent.class);
        // Listeners attach to views created in onCreateView, which runs before onActivityCreated,
        // so the fields are already set.
        initListeners();
        loadCategories();
        // Runs alongside the category request with categoryId still at its default 0, which
        // matches the id setupTabs gives the inserted first tab.
        loadArticles(true);
        if (!HttpUtil.updateSkipped) {
            clearApkUrl();
        }
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached for the fragment's lifetime, so initViews runs only once
        // even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            initViews(rootView);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A cached view may still be attached to the container from an earlier pass, and Android
        // refuses to add a view that already has a parent, so it is detached first.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Overwrites the stored download link with an empty string; callers guard it with
     * !HttpUtil.updateSkipped, so the link survives once the user has declined an optional update.
     */
    private void clearApkUrl() {
        PrefsHelper.put(getActivity(), "APKURL", "");
    }

    /**
     * Parsed version response; showUpdateDialog reads its link when the user accepts.
     */
    private HelperVersionResult versionInfo;

    //检测版本号接口
    private void checkUpdate() {
        // The request is signed over key and value pairs joined in parameter order and
        // upper-cased, e.g. versionCode 5 gives "EDITION5PLATFORMANDROID".
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("edition", "" + ActivityCloser.getPackageInfo(getActivity()).versionCode);
        String lastParams = "edition" + ActivityCloser.getPackageInfo(getActivity()).versionCode;
        params.put("platform", "android");
        String token = HttpUtil.sign((lastParams + "platformandroid").toUpperCase(), "YOUR_SIGN_KEY");
        params.put("sign", token);
        Log.e(TAG, "mytest升级");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/isUpdate", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "mytest主包版本" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    // Stored before the status check so the dialog text is whatever the server
                    // last sent in "info".
                    updateInfo = object.getString("info");
                    if (200 == status) {
                        versionInfo = JSON.parseObject(result, HelperVersionResult.class);
                        // A dialog appears only when is_update is 1. mustdownload 1 always shows
                        // the forced variant (type 1). Otherwise the optional variant (type 0) is
                        // shown unless the user already skipped, in which case the tabs are built
                        // directly.
                        if (versionInfo.getIs_update() == 1) {
                            if (versionInfo.getMustdownload() == 1) {
                                showUpdateDialog(1);
                            } else {
                                if (!HttpUtil.updateSkipped) {
                                    showUpdateDialog(0);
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

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /**
     * Message text for the update dialog, filled by checkUpdate.
     */
    private String updateInfo = "";

    /**
     * type 1 is the forced update: accepting downloads and continues, and cancelling ends the
     * process. type 0 is optional: cancelling sets HttpUtil.updateSkipped so later prompts and
     * link clearing are bypassed.
     */
    private void showUpdateDialog(final int type) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View v = inflater.inflate(R.layout.layout_circle_dialog, null);
        TextView version_name_tv = (TextView) v.findViewById(R.id.title_tv);
        // Turns literal backslash-n sequences in the server text into real line breaks.
        version_name_tv.setText(updateInfo.replace("\\n", "\n"));
        Button ok_btn = (Button) v.findViewById(R.id.draft_ok);
        Button cancel_btn = (Button) v.findViewById(R.id.draft_cancel);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    // The link is saved to preferences before startDownload, which is called right
                    // after.
                    PrefsHelper.put(getActivity(), "APKURL", versionInfo.getLinkurl());
                    startDownload();
                    setupTabs();
                    dialog.dismiss();
                } else {
                    PrefsHelper.put(getActivity(), "APKURL", versionInfo.getLinkurl());
                    startDownload();
                    dialog.dismiss();
                }
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    dialog.dismiss();
                    // System.exit terminates the process, so declining a forced update closes the
                    // app.
                    System.exit(0);
                    ActivityManager activityMgr = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                } else {
                    // The skip flag lives in HttpUtil, so it is shared by every caller that checks
                    // it for the rest of the process.
                    HttpUtil.updateSkipped = true;
                    setupTabs();
                    dialog.dismiss();
                }
            }
        });

        // The size is applied after show(), once the dialog window exists: 85% of the display
        // width (1080 px gives 918) and a fixed 179 dp height.
        dialog.setContentView(v);
        dialog.show();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (display.getWidth() * 0.85); //设置宽度
        lp.height = DensityUtil.dp2px(getActivity(), 179);
        dialog.getWindow().setLayout(lp.width, lp.height);
    }


    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    private ContentListAdapter adapter;
    ArtIndexResult articleIndex;
    /**
     * Category id sent as "cid"; set by tab selection, popup selection and setupTabs.
     */
    private int categoryId;
    private ImageView homeTitleImage, addMoreImage, backButton;
    private LinearLayout contentLayout, bottomLayout;
    private RelativeLayout titleLayout;
    /**
     * 1-based page number; the bottom pull increments it before the request, and a failed append
     * rolls it back.
     */
    private int page = 1;

    private void initViews(View rootView) {
        addMoreImage = (ImageView) rootView.findViewById(R.id.add_more);
        backButton = (ImageView) rootView.findViewById(R.id.back_iv);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.view_ll);
        tabLayout = (TabLayout) rootView.findViewById(R.id.list_tab);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.content_list);
        refreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.tl_title);
        homeTitleImage = (ImageView) rootView.findViewById(R.id.home_title_iv);

        recommendList = new ArrayList<>();
        adapter = new ContentListAdapter(recommendList, getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.dp1));
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // TOP restarts at page 1 and replaces the list; BOTTOM requests the next page and
                // appends to it.
                switch (direction) {
                    case TOP:
                        page = 1;
                        loadArticles(true);
                        break;
                    case BOTTOM:
                        page++;
                        loadArticles(false);
                        break;
                    default:
                        break;
                }
            }
        });
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);

    }

    private void initListeners() {
        addMoreImage.setOnClickListener(this);
        homeTitleImage.setOnClickListener(this);

        //监听recyclerView当前位置的触摸事件
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    scrollForward(4, metrics.heightPixels / 3);
                }
                // Returning false leaves the event to RecyclerView, so normal scrolling and item
                // clicks still work.
                return false;
            }
        });
    }

    private void loadCategories() {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", PrefsHelper.getString(getActivity(), "uid"));
        // Signed the same way as the other requests: "user_id" plus the stored uid, upper-cased.
        String token = HttpUtil.sign(("user_id" + PrefsHelper.getString(getActivity(), "uid")).toUpperCase(), "YOUR_SIGN_KEY");
        params.put("sign", token);
        HttpUtil.request("http://api.articles.example/article_category.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e("mytest", "分类信息的结果" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    String info = object.getString("info");
                    if (200 == status) {
                        articleIndex = JSON.parseObject(result, ArtIndexResult.class);
                        // Tabs are built only after a 200 response, so articleIndex is non-null
                        // whenever setupTabs runs from here.
                        setupTabs();
                    } else {
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                throwable.printStackTrace();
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
     * Requires articleIndex to be loaded, since the first statement dereferences it; calls from
     * the update dialog rely on the category request having finished.
     */
    private void setupTabs() {

        Log.e("mytest", "artIndexResult: " + articleIndex.toString());
        // 分类里加入热门推荐，写死的id 0
        ArtIndexResult.DataBean bean = new ArtIndexResult.DataBean();
        bean.setName("热门推荐");
        bean.setId(0);
        // A synthetic entry with id 0 is put at index 0 of the data list, so tab positions and
        // list indices stay aligned for the lookups in the listeners below.
        articleIndex.getData().add(0, bean);

        // Tabs are added only while the TabLayout is empty.
        if (tabLayout.getTabCount() == 0) {
            for (int i = 0; i < articleIndex.getData().size(); i++) {
                tabLayout.addTab(tabLayout.newTab().setText(articleIndex.getData().get(i).getName()));
            }
        }
        // Each call installs a new listener in place of the previous one.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!HttpUtil.updateSkipped) {
                    clearApkUrl();
                }
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                // Maps the tab position straight into articleIndex.getData(); position 0 is the
                // inserted entry with id 0.
                categoryId = articleIndex.getData().get(tab.getPosition()).getId();
                // Saved so setupTabs can restore this tab when eventIndex is 1.
                PrefsHelper.put(getActivity(), "tab_index", tab.getPosition());
                Log.e(TAG, "click: tab index: " + PrefsHelper.getInt(getActivity(), "tab_index"));
                Log.e("mytest", "tab页点击的 " + categoryId);
                // A new category always starts from page 1 with a cleared list.
                page = 1;

                loadArticles(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.yellow));
                tabLayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.black));
            }
        });
        // The indicator is only moved here, and categoryId is assigned directly rather than
        // through the selection listener.
        if (eventIndex == 1) {
            int index = PrefsHelper.getInt(getActivity(), "tab_index");
            Log.e(TAG, "onEvent: index : " + index);
            tabLayout.setScrollPosition(index, 0, true);
            categoryId = articleIndex.getData().get(index).getId();
        } else {
            tabLayout.setScrollPosition(0, 0, true);
            categoryId = articleIndex.getData().get(0).getId();
        }
    }

    /**
     * Created lazily on first use and reused; its data is reset on every show.
     */
    private TabPopupWindow tabPopup;

    private void showTabPopup(View anchor) {

        // Does nothing until the category request has succeeded.
        if (articleIndex != null) {
            if (tabPopup == null) {
                tabPopup = new TabPopupWindow(getActivity());
            }
            tabPopup.setData(articleIndex.getData())
                    .setItemListener(new TabPopupWindow.PopupItemListener() {
                        @Override
                        public void onItemSelected(int index) {
                            Log.e("mytest", "点击弹出滚到第 + " + " " + index);
                            if (!HttpUtil.updateSkipped) {
                                clearApkUrl();
                            }
                            // Performs the same steps as onTabSelected, except that the indicator
                            // is moved with setScrollPosition instead of selecting the tab.
                            tabLayout.setScrollPosition(index, 0, true);
                            PrefsHelper.put(getActivity(), "tab_index", index);
                            Log.e(TAG, "onItemClick: tab index: " + PrefsHelper.getInt(getActivity(), "tab_index"));
                            categoryId = articleIndex.getData().get(index).getId();
                            page = 1;
                            loadArticles(true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    })
                    .setFocusable(false)
                    .showAt(anchor, 0, 3);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_more:
                if (!HttpUtil.updateSkipped) {
                    clearApkUrl();
                }
                // The popup is anchored to the title bar.
                showTabPopup(titleLayout);
                break;
            case R.id.home_title_iv:
                if (!HttpUtil.updateSkipped) {
                    clearApkUrl();
                }
                // Sends a broadcast with a custom action and a string "position" extra of "1";
                // whatever receives it handles the switch.
                Intent intent = new Intent("com.example.mychangetab");
                intent.putExtra("position", "1");
                getActivity().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "mytest onActivityResult: " + requestCode + " resultCode: " + resultCode);

        // Every result is forwarded to UMShareAPI, regardless of request code.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Writes the bitmap as <currentTimeMillis>.png in the external storage root. The PNG format is
     * lossless, so the quality argument has no effect. The File is returned even if writing
     * failed, so callers cannot tell success from the return value.
     */
    public static File saveBitmap(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File f = new File(path);
        File file = new File(f, System.currentTimeMillis() + ".png");
        if (!f.exists()) {
            f.mkdirs();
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
    protected boolean isAppInstalled(String packagename) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which becomes false below.
            packageInfo = getActivity().getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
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

    int retryCount =0;

    /**
     * clean true replaces the list and scrolls to the top; false appends the page. The signature
     * covers cid, page, user_id and version in that order, e.g. "CID3PAGE2USER_IDU77VERSION12" for
     * cid 3, page 2, uid "u77", versionCode 12.
     */
    public void loadArticles(final boolean clean) {
        showLoading(true);
        Map<String, String> params = new HashMap<>();
        params.put("cid", "" + categoryId);
        String lastParams = "cid" + categoryId;
        params.put("page", "" + page);
        lastParams = lastParams + "page" + page;
        params.put("user_id", PrefsHelper.getString(getActivity(), "uid"));
        lastParams = lastParams + "user_id" + PrefsHelper.getString(getActivity(), "uid");
        params.put("version", "" + ActivityCloser.getPackageInfo(getActivity()).versionCode);
        lastParams = lastParams + "version" + ActivityCloser.getPackageInfo(getActivity()).versionCode;
        String token = HttpUtil.sign((lastParams).toUpperCase(), "YOUR_SIGN_KEY");
        params.put("sign", token);
        Log.e("mytest", "请求列表的param cid   " + categoryId + "   page   " + page);
        HttpUtil.request("http://api.articles.example/article_list.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e("mytest", "列表的数据看这个！    " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    String info = object.getString("info");
                    if (200 == status) {
                        ContentListResult datas = JSON.parseObject(result, ContentListResult.class);
                        if (clean) {
                            // Clearing happens only after a 200 response, so a failed refresh
                            // keeps the old items on screen.
                            recyclerView.scrollToPosition(0);
                            recommendList.clear();
                        }
                        recommendList.addAll(datas.getData().getTuij());
                        adapter.notifyDataSetChanged();
                        // 第一页从头显示；其他页定位到上一页末尾附近的位置
                        if (page == 1) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            layoutManager.setStackFromEnd(false);

                        } else {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            // For later pages the view is placed back near the previous end, e.g.
                            // page 3 gives (3-1)*10-4 = 16.
                            int position = (page-1) * 10 - 4;
                            Log.e(TAG, "position: "+position+"  page:"+page);
                            layoutManager.scrollToPositionWithOffset(position, 0);
                            layoutManager.setStackFromEnd(true);
                        }
                    } else {
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                        // Rolling back an append that failed means the next bottom pull asks for
                        // the same page again; refreshes always use page 1 and need no rollback.
                        if (!clean) page--;
                    }

                    // Stops the pull spinner on every parsed response, whether or not the status
                    // was 200.
                    refreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("mytest", "result error:" + e.toString());
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                if (!clean) page--;
                throwable.printStackTrace();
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
    public void onItemClick4(View view, String position) {
        Log.e("mytest", "点击的" + position + "条");
    }

    /**
     * The scroll distance is offset times the last visible index. With the touch listener's
     * arguments on a 1920 px screen, offset is 640, and a last visible index of 7 gives 4480 px.
     * The scroll stops early once the last visible index reaches position + 1.
     */
    public void scrollForward(final int position, int offset) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final int scrollY = offset * layoutManager.findLastVisibleItemPosition();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The listener removes itself when scrolling settles, so listeners from
                    // earlier calls do not accumulate.
                    HomeFragment1.this.recyclerView.removeOnScrollListener(this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager.findLastVisibleItemPosition() == position + 1) {
                    // A zero-distance smoothScrollBy halts the running scroll at the target.
                    HomeFragment1.this.recyclerView.smoothScrollBy(0, 0);
                    HomeFragment1.this.recyclerView.removeOnScrollListener(this);
                }
            }
        });
        recyclerView.smoothScrollBy(0, scrollY);
    }

    /**
     * Item indices are adapter positions. getChildAt uses an index relative to the first visible
     * child, e.g. first 5, position 7 gives child 2, whose top offset is scrolled away so it lands
     * at the top.
     */
    private void scrollToItem(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        if (position <= firstItem) {
            // Item is at or above the first visible one: jump to it
            recyclerView.scrollToPosition(position);
        } else if (position <= lastItem) {
            // Item is visible: scroll it to the top
            int top = recyclerView.getChildAt(position - firstItem).getTop();
            recyclerView.scrollBy(0, top);
        } else {
            // Item is below the visible range: jump to it and mark a pending scroll
            recyclerView.scrollToPosition(position);
            // Set when the target was off screen after jumping to it.
            pendingScroll = true;
        }

    }

    /**
     * Mirror of scrollForward: it scrolls up by the same computed distance and stops when the
     * first visible index reaches position + 1. This listener removes itself only when that index
     * is reached, not when scrolling settles.
     */
    public void scrollBackward(final int position, int offset) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        final int scrollY = offset * layoutManager.findLastVisibleItemPosition();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager.findFirstVisibleItemPosition() == position + 1) {
                    HomeFragment1.this.recyclerView.smoothScrollBy(0, 0);
                    HomeFragment1.this.recyclerView.removeOnScrollListener(this);
                }
            }
        });
        recyclerView.smoothScrollBy(0, -scrollY);
    }


    @Override
    public void onItemLongClick(View view, String position) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
    }


    public void onEvent(EventMessages.IndexEvent event) {
        Log.e(TAG, "onEvent: event index : " + event.getIndex());
        // Every event index is recorded for setupTabs, but only 0 triggers a reload here.
        eventIndex = event.getIndex();
        if (eventIndex == 0) {
            // A full reload from the first category: categories and page 1 are requested again.
            // page is reset before loadArticles because that call reads it when building the
            // request.
            loadCategories();
            page = 1;
            loadArticles(true);
            if (!HttpUtil.updateSkipped) {
                clearApkUrl();
            }
            Log.e(TAG, "刷新数据");
        }
    }
}
