/*
 * Lets the user reorder the post types returned by the server and saves that order in three steps.
 * loadSortList fetches the types and rearranges them by the comma-separated tpid list stored under
 * "ttsort". submitSort sends the edited order, and on success fetchMyInfo reads the member record
 * back, stores its ttsort locally, returns RESULT_OK and closes. allList is the adapter's list,
 * and the adapter's move-up and move-down callbacks swap the tpid, tpname and ticon values of
 * neighbouring rows in it. sortedList carries the saved order from applySavedSort to
 * updateAdapterData.
 */
package com.jallelor.modou.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.QuanSortAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.AllQuanResult;
import com.jallelor.modou.http.MyInfoResult;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.view.ActivityClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class QuanSortListActivity extends BaseActivity implements View.OnClickListener, QuanSortAdapter.OnMoveDownListener, QuanSortAdapter.OnMoveUpListener {
    private static final String TAG = "QuanSortListActivity";

    private ImageView backIv;
    private TextView tipText;
    private TextView submitTv;

    private RecyclerView contentList;
    private QuanSortAdapter adapter;
    /**
     * Backing list of the adapter; reordering swaps field values between its entries rather than
     * moving them, and submitSort reads the order from it.
     */
    private ArrayList<AllQuanResult.DataBean> allList;
    private ArrayList<AllQuanResult.DataBean> backupList;
    /**
     * Starts empty so that, with no saved order, updateAdapterData leaves the server's order
     * untouched.
     */
    private ArrayList<AllQuanResult.DataBean> sortedList = new ArrayList<>();
    /**
     * Never changed in this class, so loadSortList always takes the page 0 scroll branch.
     */
    private int page = 0;

    private MyInfoResult myInfoResult;
    private AllQuanResult allQuanResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_quan_sort_list);
        initViews();
        initListeners();

        loadSortList(true);
    }

    private void initViews() {
        backIv = (ImageView) findViewById(R.id.back_iv);
        submitTv = (TextView) findViewById(R.id.submit_tv);

        contentList = (RecyclerView) findViewById(R.id.content_list);

        backupList = new ArrayList<>();
        allList = new ArrayList<>();
        adapter = new QuanSortAdapter(allList, this);
        contentList.setAdapter(adapter);
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp1));

        adapter.setOnMoveDownListener(this);
        adapter.setOnMoveUpListener(this);
    }

    private void initListeners() {
        backIv.setOnClickListener(new ActivityClickListener(this));
        submitTv.setOnClickListener(new ActivityClickListener(this));
    }

    //第一步
    private void loadSortList(final boolean shouldClearDataList) {
        // shouldClearDataList true empties allList before the fresh types are added; the only
        // caller passes true.
        showLoading(true);

        Map<String, String> param = new HashMap<>();


        // No parameters are sent, and the reply carries the full type list.
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getTypes", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "all quan data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {

                        allQuanResult = JSON.parseObject(result, AllQuanResult.class);

                        // the last type is not sortable
                        allQuanResult.getData().remove(allQuanResult.getData().size() - 1);

                        if (shouldClearDataList) {
                            contentList.scrollToPosition(0);
                            allList.clear();
                        }

                        // The saved order is applied before the data is copied into allList, so
                        // the adapter shows the rearranged list; e.g. server types 1,2,3,4, with 4
                        // dropped as the last, and a saved ttsort of "3,1" give 3,1,2.
                        if (!allQuanResult.getData().isEmpty()) {
                            applySavedSort();
                            updateAdapterData();

                            // Both lists receive references to the same DataBean objects, so a
                            // field swap made through allList is visible through backupList too.
                            allList.addAll(allQuanResult.getData());
                            backupList.addAll(allQuanResult.getData());
                            adapter.notifyDataSetChanged();
                            // page is 0 here, so the view goes to the first row with top-down
                            // stacking.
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
            case R.id.submit_tv:
                // Submitting starts step 2; logSortList then logs allList as it stands at that
                // moment, row by row.
                submitSort();
                logSortList();
                break;
            default:
                break;
        }
    }

    /**
     * Builds sortedList from the saved "ttsort" value: for each saved tpid in order, the first
     * type with a matching tpid is taken, and saved ids no longer in the data are skipped. When
     * the saved value is empty the method does nothing, leaving sortedList as it was.
     */
    private void applySavedSort() {
        if (!"".equals(PrefsHelper.getString(this, "ttsort"))) {
            sortedList = new ArrayList<>();
            String tpids = PrefsHelper.getString(this, "ttsort");
            String[] tpidsAry = tpids.split(",");
            for (int i = 0; i < tpidsAry.length; i++) {
                for (int j = 0; j < allQuanResult.getData().size(); j++) {
                    // tpid is compared as text, so a saved "07" does not match tpid 7.
                    if (tpidsAry[i].equals("" + allQuanResult.getData().get(j).getTpid()) ) {
                        sortedList.add(allQuanResult.getData().get(j));
                        break;
                    }
                }
            }
            // types that the saved order does not name yet (added since) follow it
            for (int j = 0; j < allQuanResult.getData().size(); j++) {
                // sortedList holds the same objects taken from the data list, so contains finds
                // the ones already placed and they are not added a second time here.
                if (!sortedList.contains(allQuanResult.getData().get(j))) {
                    sortedList.add(allQuanResult.getData().get(j));
                }
            }
        }
    }

    /**
     * Replaces the parsed data with sortedList only when applySavedSort filled it; an empty
     * sortedList keeps the server's order.
     */
    private void updateAdapterData() {
        if (!sortedList.isEmpty()) {
            allQuanResult.setData(sortedList);
        }
    }

    //第2步
    private void submitSort() {
        // Sends the account id from "uid" as aid and the current allList order as a
        // comma-separated tpid list under ttsort.
        showLoading(true);

        Map<String, String> param = new HashMap<>();
        param.put("aid", PrefsHelper.getString(this,"uid"));

        if (!allList.isEmpty()) {
            String tpids = "";
            // A comma goes before every entry after the first, so tpids 5, 2, 9 give "5,2,9";
            // ttsort is left out of the request when allList is empty.
            for (int i = 0; i < allList.size(); i++) {
                if ("".equals(allList.get(i).getTpid()) || i == 0) {
                    //nothing
                } else {
                    tpids = tpids + ",";
                }
                tpids = tpids + allList.get(i).getTpid();
            }

            if (!"".equals(tpids)) {
                Log.e(TAG, "doSubmit: ttsort: " + tpids);
                param.put("ttsort", tpids);
            }
        }

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Index/editTieTypeSort", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "edit quan sort data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    // Step 3 runs only after the server accepts the order; any other status leaves
                    // the screen open with no message.
                    if (1 == status) {
                        fetchMyInfo();//第3步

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
     * Reads the member record for the stored uid and saves its ttsort under the same key, so the
     * local order is whatever the server now reports rather than the string just sent.
     */
    private void fetchMyInfo() {
        showLoading(true);

        Map<String, String> param = new HashMap<>();
        param.put("id", "" + PrefsHelper.getString(this,"uid"));

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Account/getMemberInfo", param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "my info data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (1 == status) {
                        myInfoResult = JSON.parseObject(result, MyInfoResult.class);

                        PrefsHelper.putString(QuanSortListActivity.this, "ttsort", myInfoResult.getData().getTtsort());

                        // RESULT_OK is returned and the screen closes only after the new ttsort
                        // has been stored.
                        QuanSortListActivity.this.setResult(Activity.RESULT_OK);
                        QuanSortListActivity.this.finish();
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
     * Debug output of each row's index, tpid and tpname.
     */
    private void logSortList() {
        for (int i = 0; i < allList.size(); i++) {
            Log.e(TAG, "test: positon: " + i + "  tpid: " + allList.get(i).getTpid() + " tpname: " + allList.get(i).getTpname());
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
     * Swaps tpid, tpname and ticon between the row at position and the row below it; the DataBean
     * objects stay in place, so any other fields they carry do not move. E.g. rows (3, A) and (5,
     * B) at positions 0 and 1 become (5, B) and (3, A).
     */
    @Override
    public void onMoveDown(View view, String position) {
        Log.e(TAG, "onMoveDownItemClick: 第 " + position + " 条");
        int tempId = allList.get(Integer.parseInt(position)).getTpid();
        String tempName = allList.get(Integer.parseInt(position)).getTpname();
        String tempIcon = allList.get(Integer.parseInt(position)).getTicon();
        allList.get(Integer.parseInt(position)).setTpid(allList.get(Integer.parseInt(position) + 1).getTpid());
        allList.get(Integer.parseInt(position)).setTpname(allList.get(Integer.parseInt(position) + 1).getTpname());
        allList.get(Integer.parseInt(position)).setTicon(allList.get(Integer.parseInt(position) + 1).getTicon());
        allList.get(Integer.parseInt(position) + 1).setTpid(tempId);
        allList.get(Integer.parseInt(position) + 1).setTpname(tempName);
        allList.get(Integer.parseInt(position) + 1).setTicon(tempIcon);

        // A full refresh makes both swapped rows redraw.
        adapter.notifyDataSetChanged();
    }

    /**
     * Same swap as onMoveDown, but with the row above.
     */
    @Override
    public void onMoveUp(View view, String position) {
        Log.e(TAG, "onMoveUpItemClick: 第 " + position + " 条");
        int tempId = allList.get(Integer.parseInt(position)).getTpid();
        String tempName = allList.get(Integer.parseInt(position)).getTpname();
        String tempIcon = allList.get(Integer.parseInt(position)).getTicon();
        allList.get(Integer.parseInt(position)).setTpid(allList.get(Integer.parseInt(position) - 1).getTpid());
        allList.get(Integer.parseInt(position)).setTpname(allList.get(Integer.parseInt(position) - 1).getTpname());
        allList.get(Integer.parseInt(position)).setTicon(allList.get(Integer.parseInt(position) - 1).getTicon());
        allList.get(Integer.parseInt(position) - 1).setTpid(tempId);
        allList.get(Integer.parseInt(position) - 1).setTpname(tempName);
        allList.get(Integer.parseInt(position) - 1).setTicon(tempIcon);

        adapter.notifyDataSetChanged();
    }


}
