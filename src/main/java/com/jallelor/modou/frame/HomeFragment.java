/*
 * Builds the home screen from one index request: a swipe-refreshable list of recommended posts, an
 * auto-cycling banner above it and a paged grid of post types. loadHomeData sends the page number
 * and parses the JSON into contentResult. It then rebuilds, in order, the banner and its dots, the
 * type list, the grid pages and their dots and the post list, and finally starts a version check.
 * The type list is either in server order or in the saved "ttsort" order plus a settings item.
 * requestPage is shared by the pull handlers, onEvent and onActivityResult: resets to 0 replace
 * the post list, while bottom pulls increment it and append, stepping back on failure.
 */
package com.jallelor.modou.frame;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.jallelor.modou.R;
import com.jallelor.modou.activity.HotListActivity;
import com.jallelor.modou.activity.JFListActivity;
import com.jallelor.modou.activity.LoginActivity;
import com.jallelor.modou.activity.QuanDetailActivity;
import com.jallelor.modou.activity.QuanSortListActivity;
import com.jallelor.modou.adapter.ContentListAdapter;
import com.jallelor.modou.adapter.HomeQuanViewPagerAdapter;
import com.jallelor.modou.adapter.HomeViewPagerAdapter;
import com.jallelor.modou.adapter.TypeGridAdapter;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.ArtIndexResult;
import com.jallelor.modou.http.ContentListResult;
import com.jallelor.modou.http.VersionUpdateesult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.view.ActivityClickListener;
import com.jallelor.modou.view.AutoSwipeViewPager;
import com.jallelor.modou.view.NoScrollGridView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Serves as the listener for plain view clicks, grid item clicks and the post adapter's click and
 * long-click callbacks; it is registered on the event bus from onActivityCreated until onDestroy.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ContentListAdapter.OnItemClickListener, ContentListAdapter.OnItemLongClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Holds one ImageView per banner image; it is cleared and refilled on each successful load, so
     * the pager adapter always gets the current set.
     */
    public List<View> bannerViews = new ArrayList<>();
    public HomeViewPagerAdapter bannerAdapter;
    public TypeGridAdapter gridAdapter;
    List<Fragment> fragments;
    Fragment fragment;
    List<String> titles;
    ArtIndexResult artIndexResult;
    private ImageView backImage;
    private AutoSwipeViewPager bannerPager;
    /**
     * Holds the banner indicator dots, index-aligned with the banner images; it is null until the
     * first successful load, and the page listener checks for that before touching it.
     */
    private ImageView[] dotImages;
    private LinearLayout dotLayout;
    private LinearLayout pointLayout;
    private NoScrollGridView gridView;
    private ViewPager viewPager;
    //每页数量
    private int pageSize = 10;
    /**
     * Tracks the grid page on screen; the page listener reads it to find the dot to clear, and
     * initGridPages resets it to 0 whenever the pager gets a new adapter.
     */
    private int currentPage = 0;
    private List<View> gridViews;
    /**
     * Holds the number of grid pages, computed in initGridPages; setupPageDots adds exactly this
     * many dots.
     */
    private int pageCount;
    private int pendingCount = 0;
    private LayoutInflater inflater;
    /**
     * Is set to 0 or incremented before the request is sent, and stepped back by one when a
     * bottom-pull load fails, so the next bottom pull asks for the same page again.
     */
    private int requestPage = 0;// 第几页，默认0


    private LinearLayout viewLayout;
    private RelativeLayout titleLayout;
    private LinearLayout containerLayout;
    private ImageView titleImage;
    private ImageView hotSelectImage;
    private ImageView daRenBangImage;
    private SwipyRefreshLayout refreshLayout;
    private RecyclerView contentList;
    private ContentListAdapter contentAdapter;
    private ArrayList<ContentListResult.DataBean.TuijBean> tuijList; //下面的所有帖子
    private ArrayList<ContentListResult.DataBean.TietypeBean> tietypeList;//中间的帖子分类
    /**
     * Holds post types in the user's saved order; loadSortedTypes builds it and appendSettingsItem
     * copies it into tietypeList.
     */
    private ArrayList<ContentListResult.DataBean.TietypeBean> sortedTypes = new ArrayList<>();
    private VersionUpdateesult versionResult;
    private ContentListResult contentResult;
    int counter = 0;

    /**
     * Is kept across view recreations, so the layout, its lookups and its listeners are set up
     * once per fragment instance.
     */
    private View rootView = null;
    /**
     * Is set only by scrollToItem, when the target lies below the visible range.
     */
    private boolean scrolledToEnd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds only on the first call; later calls hand back the same view tree with
        // its listeners still attached.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home, null);
            bindViews(rootView);
            bindClickListeners();
        }
        // A reused root can still be attached to the container of an earlier view, and Android
        // throws if a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for IndexEvent before the first load so onEvent can trigger reloads; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this, EventMessages.IndexEvent.class);
        // The first load is a refresh: the post list is cleared and filled from the current
        // requestPage.
        loadHomeData(true);

    }

    /**
     * Requests one page of home data and, on status 1, rebuilds every section from the response.
     * With refresh true the post list is replaced; with false it is appended to. An append that
     * fails, or that gets another status, undoes the increment made by the bottom-pull handler.
     * The page length sent is fixed at 10, and refreshTuijList relies on that when it works out a
     * scroll position.
     */
    private void loadHomeData(final Boolean refresh) {
        showLoading(true);
        Map params = new HashMap();
        params.put("page", requestPage + "");
        params.put("length", "10");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Index/getIndexData", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "home request data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    Log.e(TAG, "home request status: " + status + "  contentListReault: " + contentResult);
                    // Only status 1 is treated as data; any other value just stops the spinner
                    // and, for an append, steps requestPage back.
                    if (1 == status) {
                        contentResult = JSON.parseObject(result, ContentListResult.class);
                        Log.e(TAG, "home request status: " + status + "  contentListReault: " + contentResult);
                        if (contentResult != null) {

                            // setupBanner re-applies the pager settings and replaces its page
                            // listener on every load, before the new adapter is attached.
                            setupBanner();
                            // The old banner views, dots and adapter are dropped before new ones
                            // are built, so repeated loads don't stack extra dots or pages.
                            bannerViews.clear();
                            //清空小点
                            pointLayout.removeAllViews();
                            bannerAdapter = null;
                            if (dotImages != null) {
                                dotImages = null;
                            }
                            bannerAdapter = new HomeViewPagerAdapter(getActivity());
                            bannerViews.addAll(createBannerViews(contentResult.getData().getTimg()));
                            bannerAdapter.setData(bannerViews, contentResult.getData().getTimg());
                            bannerPager.setAdapter(bannerAdapter);
                            // Dots are created after the adapter is set; until dotImages is
                            // non-null the page listener skips highlighting.
                            setupBannerDots(contentResult.getData().getTimg());

                            // Server order is used when either the saved sort string or the uid is
                            // empty; only a stored uid together with a saved order gives the
                            // custom order.
                            if ("".equals(PrefsHelper.getString(getActivity(), "ttsort")) || "".equals(PrefsHelper.getString(getActivity(), "uid"))) {

                                //设置项的显示
                                for (int i = 0; i < contentResult.getData().getTietype().size(); i++) {
                                    // The entry with tpid 9999 is relabelled "设置"; the grid click
                                    // handler recognises the settings cell by that name.
                                    if (9999 == contentResult.getData().getTietype().get(i).getTpid()) {
                                        contentResult.getData().getTietype().get(i).setTicon("设置");
                                        contentResult.getData().getTietype().get(i).setTpname("设置");
                                    }
                                }
                                tietypeList = new ArrayList<>();
                                tietypeList.clear();
                                tietypeList.addAll(contentResult.getData().getTietype());
                            } else {
                                // loadSortedTypes fills sortedTypes from the saved ids;
                                // appendSettingsItem then replaces tietypeList only if sortedTypes
                                // is non-empty, otherwise the previous tietypeList stays.
                                loadSortedTypes();
                                appendSettingsItem();
                            }

                            // The grid and list steps below read tietypeList and contentResult, so
                            // they must follow the type selection above; checkAppUpdate comes last
                            // and starts a second request.
                            saveDefaultPics();
                            initGridPages();
                            setupPageDots();
                            refreshTuijList(refresh);
                            checkAppUpdate();
                        }
                        // The refresh spinner is stopped whether or not contentResult parsed to a
                        // non-null value.
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(false);
                        // Undoes the bottom pull's increment so the next bottom pull requests the
                        // same page again.
                        if (!refresh) requestPage--;
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON stops the spinners but leaves requestPage as
                    // it was.
                    hideLoading();
                    Log.e(TAG, "result error:" + e.toString());
                    refreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hideLoading();
                refreshLayout.setRefreshing(false);
                // Applies the same rollback as a non-1 status; a refresh leaves requestPage
                // untouched.
                if (!refresh) requestPage--;
                ex.printStackTrace();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                hideLoading();

            }

            @Override
            public void onFinished() {
                // hideLoading runs again here, after the success, error or cancel callback has
                // already called it.
                hideLoading();
            }
        });
    }

    /**
     * Builds one full-size, center-cropped ImageView per banner entry, in list order. Each image
     * address is the server host prefixed to the relative imgurl and passed through
     * HttpUtil.buildImageUrl, and the launcher icon is shown if the load fails. An empty list
     * gives an empty banner.
     */
    private List<View> createBannerViews(List<ContentListResult.DataBean.TimgBean> list) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ImageView img = new ImageView(getActivity());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String image_url = "http://203.0.113.10" + list.get(i).getImgurl();
            Glide.with(getActivity()).load(HttpUtil.buildImageUrl(image_url)).error(R.mipmap.ic_launcher).crossFade().into(img);
            views.add(img);
        }
        return views;
    }

    private void refreshTuijList(boolean isRefresh) {

        // On refresh the list is scrolled to the top and emptied first; otherwise the new posts
        // are appended after the ones already shown.
        if (isRefresh) {
            contentList.scrollToPosition(0);
            tuijList.clear();
        }
        tuijList.addAll(contentResult.getData().getTuij());
        // The adapter was built over tuijList itself, so changing that list and notifying is
        // enough to redraw.
        contentAdapter.notifyDataSetChanged();

        // Page 0 shows the list from its first item, with normal top-down stacking.
        if (requestPage == 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(0, 0);
            layoutManager.setStackFromEnd(false);
        } else {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
            // Lands near the boundary of the newly appended page: with 10 posts per request, page
            // 1 gives 1*10-4 = 6 and page 2 gives 16, four items above the first new post in each
            // case.
            int page_position = requestPage * 10 - 4;
            Log.e(TAG, "position: " + page_position + "  page:" + requestPage);
            layoutManager.scrollToPositionWithOffset(page_position, 0);
            layoutManager.setStackFromEnd(true);
        }

    }

    /**
     * Sets the banner to advance every 3000 ms, cycle at both ends and pause while touched, and
     * installs the listener that moves the highlighted dot.
     */
    private void setupBanner() {

        bannerPager.setInterval(3000);
        bannerPager.startAutoScroll();
        bannerPager.setDirection(AutoSwipeViewPager.RIGHT);

        bannerPager.setCycle(true);
        bannerPager.setStopScrollWhenTouch(true);
        bannerPager.setSlideBorderMode(AutoSwipeViewPager.SLIDE_BORDER_MODE_CYCLE);
        bannerPager.setBorderAnimation(true);

        bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // position indexes dotImages directly, so the dots and the pager pages must come
                // from the same image list; the selected dot is marked and every other dot is
                // reset.
                if (dotImages != null) {
                    for (int i = 0; i < dotImages.length; i++) {
                        dotImages[position].setBackgroundResource(R.mipmap.lunbo_select);
                        if (position != i) {
                            dotImages[i].setBackgroundResource(R.mipmap.lunbo);
                        }
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    //添加小点
    private void setupBannerDots(List<ContentListResult.DataBean.TimgBean> timgBeans) {
        // Creates one 10x10 dot with 5-pixel side margins per banner image, selects the first and
        // leaves the rest plain, and appends them to pointLayout, which the caller has already
        // emptied.
        dotImages = new ImageView[timgBeans.size()];

        for (int i = 0; i < timgBeans.size(); i++) {
            ImageView img = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.setMargins(5, 0, 5, 0);
            img.setLayoutParams(params);
            dotImages[i] = img;
            if (i == 0) {
                dotImages[i].setBackgroundResource(R.mipmap.lunbo_select);
            } else {
                dotImages[i].setBackgroundResource(R.mipmap.lunbo);
            }
            pointLayout.addView(dotImages[i]);
        }
    }

    //初始化翻页控件
    private void initGridPages() {
        // Splits tietypeList into pages of pageSize cells, each page its own GridView inside
        // viewPager; the current page is reset because the pager gets a fresh adapter.
        currentPage = 0;
        inflater = LayoutInflater.from(getActivity());
        //总的页数=总数/每页数量，并取整
        pageCount = (int) Math.ceil(tietypeList.size() * 1.0 / pageSize);
        // pageCount is rounded up: 23 types with pageSize 10 give ceil(2.3) = 3 pages, the last
        // holding 3 cells, and an empty list gives 0 pages.
        Log.e(TAG, "initAdapter: pageCount: " + pageCount + "  quan_data.size():  " + tietypeList.size() + " pageSize: " + pageSize);

        gridViews = new ArrayList<View>();
        for (int i = 0; i < pageCount; i++) {
            // 每页都是个GrideView
            final GridView gridView = (GridView) inflater.inflate(R.layout.gridview, viewPager, false);
            // Each page's adapter receives the full list together with its page index i and
            // pageSize.
            gridView.setAdapter(new TypeGridAdapter(tietypeList, getActivity(), i, pageSize));
            gridViews.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // current_position is only logged; the clicked type is looked up by the item
                    // id instead.
                    int current_position = currentPage * pageSize + position;
                    // The id is used as an index into the whole tietypeList, so the page adapter's
                    // item id must be the full-list index rather than the position within the
                    // page.
                    int index = (int) id;
                    Log.e(TAG, "Grid onItemClick: " + current_position);
                    // For the settings cell, a user without a uid is sent to login; otherwise the
                    // sort screen opens with request code 1007, and its OK result reloads the home
                    // data in onActivityResult.
                    if (tietypeList.get(index).getTpname().equals("设置")) {
                        if ("".equals(PrefsHelper.getString(getActivity(), "uid"))) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), QuanSortListActivity.class);
                            startActivityForResult(intent, 1007);
                        }
                    } else {
                        // Any other type sends a broadcast carrying the type index as "position"
                        // and "1" as "tabindex"; whatever registered for that action performs the
                        // tab switch.
                        Intent intent = new Intent("com.example.mychangetab");
                        intent.putExtra("position", index + "");
                        intent.putExtra("tabindex", "1");
                        getActivity().sendBroadcast(intent);
                    }
                }
            });
        }
        //设置viewPager适配器
        viewPager.setAdapter(new HomeQuanViewPagerAdapter(gridViews));

    }


    /**
     * Adds one dot per grid page, marks the first and keeps the selection in step with viewPager
     * through currentPage. It must run after initGridPages, which sets pageCount and inflater.
     */
    public void setupPageDots() {
        dotLayout.removeAllViews();
        //添加几个点
        for (int i = 0; i < pageCount; i++) {
            dotLayout.addView(inflater.inflate(R.layout.dot, null));
        }
        //并且选中第一个点
        dotLayout.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int page) {
                // Clears the previously selected dot before marking the new one, then records the
                // page so the next change knows which dot to clear.
                dotLayout.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_normal);
                dotLayout.getChildAt(page).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.dot_selected);
                //将当前的页赋值给currentPage
                currentPage = page;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Clears the stored download address before asking the server, so "APKURL" holds a value only
     * when the latest check returned status 1.
     */
    private void checkAppUpdate() {
        PrefsHelper.put(getActivity(), "APKURL", "");
        requestVersionUpdate();
    }

    /**
     * Sends the installed versionCode. On status 1 it stores the download and share addresses and
     * offers the update dialog when isUpdate is "1" and the user has not skipped the update in
     * this process.
     */
    private void requestVersionUpdate() {
        showLoading(true);
        Map params = new HashMap();
        int versionCode = ActivityCollector.ActivityCloser.getPackageInfo(getActivity()).versionCode;
        params.put("version_code", versionCode + "");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/isUpdate", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "onSuccess: version update:" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        versionResult = JSON.parseObject(result, VersionUpdateesult.class);
                        PrefsHelper.put(getActivity(), "APKURL", versionResult.getData().getUrl());
                        // An empty share address leaves the previously saved one in place.
                        if (!"".equals(versionResult.getData().getShare_url())) {
                            PrefsHelper.put(getActivity(), "share_url", versionResult.getData().getShare_url());
                        }
                        if (versionResult.getData().getIsUpdate().equals("1") && !HttpUtil.updateSkipped) {
                            // Shows the dialog in non-forced mode, so Cancel only skips the
                            // update.
                            showUpdateDialog(0);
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

    //force    1 强制升级   0  不强制
    private void showUpdateDialog(final int force) {
        // Builds a dialog that ignores touches outside it. OK starts the download; Cancel either
        // sets the skip flag or, in forced mode, ends the process.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_circle_dialog, null);
        Button okButton = (Button) dialogView.findViewById(R.id.draft_ok);
        Button cancelButton = (Button) dialogView.findViewById(R.id.draft_cancel);
        final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(false);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both modes start the download and close the dialog.
                if (force == 1) {
                    //强制升级
                    startDownload();
                    dialog.dismiss();
                } else {
                    startDownload();
                    dialog.dismiss();
                }
            }
        });

        /**
         * 取消按钮
         */
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In forced mode, cancelling ends the process with System.exit(0) instead of
                // letting the user continue.
                if (force == 1) {
                    dialog.dismiss();
                    System.exit(0);
                    ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    manager.killBackgroundProcesses(getActivity().getPackageName());
                } else {
                    // The flag is static on HttpUtil and read by requestVersionUpdate, so the skip
                    // lasts until the process restarts.
                    HttpUtil.updateSkipped = true;
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(dialogView);
        dialog.show();

        // Sizes the shown dialog to 85% of the screen width, e.g. 918 px on a 1080 px display, and
        // a height of 179 dp converted to pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        dialog.getWindow().setLayout((int) (display.getWidth() * 0.85), ActivityCollector.DensityUtil.dp2px(getActivity(), 179));
    }


    /**
     * Looks up every view in the inflated layout and wires the post list and pull-to-refresh. It
     * must run before any load, because loadHomeData and refreshTuijList use these fields and
     * tuijList.
     */
    private void bindViews(View view) {
        bannerPager = (AutoSwipeViewPager) view.findViewById(R.id.First_vPager);
        pointLayout = (LinearLayout) view.findViewById(R.id.viewpager_point);

        backImage = (ImageView) view.findViewById(R.id.back_iv);
        viewLayout = (LinearLayout) view.findViewById(R.id.view_ll);

        contentList = (RecyclerView) view.findViewById(R.id.content_list);
        refreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh);
        titleLayout = (RelativeLayout) view.findViewById(R.id.tl_title);
        titleImage = (ImageView) view.findViewById(R.id.home_title_iv);
        hotSelectImage = (ImageView) view.findViewById(R.id.hot_select);
        daRenBangImage = (ImageView) view.findViewById(R.id.da_ren_bang);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        dotLayout = (LinearLayout) view.findViewById(R.id.ll_dot);

        tuijList = new ArrayList<>();
        contentAdapter = new ContentListAdapter(tuijList, getActivity());
        contentList.setAdapter(contentAdapter);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        contentList.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.dp1));

        // A top pull resets to page 0 and replaces the list; a bottom pull asks for the next page
        // and appends, and loadHomeData undoes the increment if that fails.
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {

                switch (direction) {
                    case TOP:
                        requestPage = 0;
                        loadHomeData(true);
                        break;
                    case BOTTOM:
                        requestPage++;
                        loadHomeData(false);
                        break;
                }
            }
        });

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);

        // Routes the adapter's click and long-click callbacks to onItemClick4 and onItemLongClick.
        contentAdapter.setClickListener(this);
        contentAdapter.setLongClickListener(this);
    }

    private void bindClickListeners() {
        // Both images get an ActivityClickListener built around this fragment.
        hotSelectImage.setOnClickListener(new ActivityClickListener(this));
        daRenBangImage.setOnClickListener(new ActivityClickListener(this));
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the hot image opens HotListActivity, the ranking image opens
        // JFListActivity with its title text, and the title image broadcasts a tab switch to
        // position 1.
        switch (view.getId()) {
            case R.id.hot_select:
                Intent intent = new Intent(getActivity(), HotListActivity.class);
                startActivity(intent);
                break;
            case R.id.da_ren_bang:
                Intent rankIntent = new Intent(getActivity(), JFListActivity.class);
                rankIntent.putExtra("title_tv", "达人榜");
                startActivity(rankIntent);


                break;
            case R.id.home_title_iv:
                Intent tabIntent = new Intent("com.example.mychangetab");
                tabIntent.putExtra("position", "1");
                getActivity().sendBroadcast(tabIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "mytest onActivityResult: " + requestCode + " resultCode: " + resultCode);
        // An OK result from the sort screen (request code 1007) reloads from page 0, so the grid
        // is rebuilt with the saved order; every other result goes to the share SDK's result
        // handler.
        if (resultCode == Activity.RESULT_OK && requestCode == 1007) {
            requestPage = 0;
            loadHomeData(true);
        } else {
            UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Writes the bitmap as a PNG named by the current time in milliseconds to the root of external
     * storage and returns the File. Write errors are only printed, so the caller still gets the
     * File object; the quality value 90 is ignored for PNG, which is lossless.
     */
    public static File saveBitmap(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = null;
        OutputStream os = null;
        File dir = new File(path);

        file = new File(dir, System.currentTimeMillis() + ".png");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            file.createNewFile();
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
            os.flush();
            os.close();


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


    @Override
    public void onItemClick4(View view, String position) {
        Log.e(TAG, "onItemClick: " + "点击的" + position + "条");
        if ("".equals(PrefsHelper.getString(getActivity(), "uid"))) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
        } else {

            Intent intent = new Intent(getActivity(), QuanDetailActivity.class);
            intent.putExtra("tid", tuijList.get(Integer.parseInt(position)).getTid() + "");
            intent.putExtra("aid", tuijList.get(Integer.parseInt(position)).getAid() + "");
            startActivity(intent);
        }
    }

    /**
     * 滚动RecycleView
     */
    public void scrollForward(int position, int offset) {
        // Starts a smooth scroll down by lastVisible*offset pixels and adds a listener that stops
        // it once the last visible item is position+1, then removes itself. For example, with item
        // 5 last visible and offset 200, the list moves by up to 1000 px.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int scrollY = lastVisiblePosition * offset;
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(layoutManager.findLastVisibleItemPosition() == position + 1){
                    contentList.smoothScrollBy(0, 0);//取消滚动
                    contentList.removeOnScrollListener(this);
                }

            }
        });
        contentList.smoothScrollBy(0, scrollY);
    }

    private void scrollToItem(int position) {
        // Tries to bring position to the top: above the visible range it jumps straight there,
        // inside the range it scrolls by the child's top offset, and below the range it jumps and
        // sets scrolledToEnd.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        if (position <= firstVisiblePosition){
            contentList.scrollToPosition(position);
        } else if (position <= lastVisiblePosition){
            // 目标已在屏幕上，按其顶部偏移滚动
            int movePosition = position - firstVisiblePosition;
            // getChildAt counts from the first visible item, hence position minus
            // firstVisiblePosition: with items 3 to 8 visible, item 5 is child 2.
            int top = contentList.getChildAt(movePosition).getTop();
            contentList.scrollBy(0, top);
        } else {
            contentList.scrollToPosition(position);
            scrolledToEnd = true;
        }

    }

    public void scrollBackward(int position, int offset) {
        // Mirrors scrollForward: it scrolls up by the same lastVisible*offset amount and stops
        // when the first visible item becomes position+1.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) contentList.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int scrollY = lastVisiblePosition * offset;
        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(layoutManager.findFirstVisibleItemPosition() == position + 1){
                    contentList.smoothScrollBy(0, 0);//取消滚动
                    contentList.removeOnScrollListener(this);
                }

            }
        });
        contentList.smoothScrollBy(0, -scrollY);
    }

    @Override
    public void onItemLongClick(View view, String position) {
        Log.e("mytest", "点击的" + position + "条");

    }

    @Override
    public void onDestroy() {
        // Stops the banner auto-scroll and ends the event delivery registered in
        // onActivityCreated.
        super.onDestroy();
        bannerPager.stopAutoScroll();
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
    }

    public void onEvent(EventMessages.IndexEvent ev) {
        // Only index 0 reloads, always as a full refresh from page 0; any other index is just
        // logged.
        Log.e(TAG, "onEvent: event index : " + ev.getIndex());
        if (ev.getIndex() == 0) {
            requestPage = 0;
            loadHomeData(true);
            Log.e(TAG, "刷新数据");
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        parent.getId();
    }

    /**
     * Rebuilds sortedTypes from the comma-separated tpids saved under "ttsort", in that order,
     * taking the first matching type per id and skipping ids the server no longer lists. For
     * "3,1,7" with types 1, 3 and 7 present, the order is 3, 1, 7. When nothing matches, all types
     * except tpid 9999 are used in server order. An empty sort string leaves sortedTypes as it
     * was.
     */
    private void loadSortedTypes() {

        if (!"".equals(PrefsHelper.getString(getActivity(), "ttsort"))) {
            sortedTypes = new ArrayList<>();
            String[] sortedIds = PrefsHelper.getString(getActivity(), "ttsort").split(",");
            for (int i = 0; i < sortedIds.length; i++) {
                for (int j = 0; j < contentResult.getData().getTietype().size(); j++) {
                    if (sortedIds[i].equals(contentResult.getData().getTietype().get(j).getTpid() + "")) {
                        sortedTypes.add(contentResult.getData().getTietype().get(j));
                        break;
                    }
                }
            }
            // 排序里没有现有的圈子：按服务器的顺序显示全部（设置项由 appendSettingsItem 加上）
            if (sortedTypes.isEmpty()) {
                for (ContentListResult.DataBean.TietypeBean type : contentResult.getData().getTietype()) {
                    if (9999 != type.getTpid()) sortedTypes.add(type);
                }
            }

        }

    }

    /**
     * Stores each type's timg under "dimg_" plus its tpid, for tpids 1 through 12 only; other
     * tpids, including 9999, are not saved, and a repeated tpid overwrites the earlier value.
     */
    private void saveDefaultPics() {
        for (int i = 0; i < contentResult.getData().getTietype().size(); i++) {
            Log.e(TAG, "SaveDefaultPic: tpid:  " + contentResult.getData().getTietype().get(i).getTpid());
            switch (contentResult.getData().getTietype().get(i).getTpid()) {
                case 1:
                    PrefsHelper.put(getActivity(), "dimg_1", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 2:
                    PrefsHelper.put(getActivity(), "dimg_2", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 3:
                    PrefsHelper.put(getActivity(), "dimg_3", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 4:
                    PrefsHelper.put(getActivity(), "dimg_4", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 5:
                    PrefsHelper.put(getActivity(), "dimg_5", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 6:
                    PrefsHelper.put(getActivity(), "dimg_6", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 7:
                    PrefsHelper.put(getActivity(), "dimg_7", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 8:
                    PrefsHelper.put(getActivity(), "dimg_8", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 9:
                    PrefsHelper.put(getActivity(), "dimg_9", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 10:
                    PrefsHelper.put(getActivity(), "dimg_10", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 11:
                    PrefsHelper.put(getActivity(), "dimg_11", contentResult.getData().getTietype().get(i).getTimg());
                    break;
                case 12:
                    PrefsHelper.put(getActivity(), "dimg_12", contentResult.getData().getTietype().get(i).getTimg());
                    break;
            }
        }
    }

    /**
     * Builds tietypeList from sortedTypes and appends a new item named "设置", so the settings cell
     * is always the last grid cell; an empty sortedTypes leaves tietypeList untouched.
     */
    private void appendSettingsItem() {

        if (!sortedTypes.isEmpty()) {
            tietypeList = new ArrayList<>();
            tietypeList.clear();
            tietypeList.addAll(sortedTypes);
            ContentListResult.DataBean.TietypeBean settingsItem = new ContentListResult.DataBean.TietypeBean();
            settingsItem.setTpname("设置");
            settingsItem.setTicon("设置");
            tietypeList.add(settingsItem);
        }

    }
}
