/*
 * Builds and sends a new post ("quan" topic) from a title, body text, a type picked from a
 * server-loaded list, optional images and optional mentioned followees. When the activity is
 * created, the type list is fetched, and only a successful type load goes on to fetch the follow
 * list that fills the friends checklist. Images come back through onActivityResult from the album
 * and editor screens and accumulate in selectedImages, which the grid adapter renders directly.
 * Submitting uploads the images with OkHttp on a background thread and hands the upload result to
 * uploadHandler, which then posts the topic through HttpUtil. Friend selection is kept twice, in
 * each FriendsListResult.isCheck and in the adapter's static checked map, and every handler here
 * updates both together.
 */
package com.jallelor.modou.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.activity.CustomAlbumActivity;
import com.jallelor.modou.activity.EditImageActivity;
import com.jallelor.modou.adapter.FollowPhotoAdapter;
import com.jallelor.modou.adapter.FriendsListAdapter;
import com.jallelor.modou.base.BaseFragment;
import com.jallelor.modou.event.EventBus;
import com.jallelor.modou.event.EventMessages;
import com.jallelor.modou.http.AllQuanResult;
import com.jallelor.modou.http.FriendsListResult;
import com.jallelor.modou.http.GZListResult;
import com.jallelor.modou.http.UploadImgResult;
import com.jallelor.modou.util.GridSpacingUtil;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.update.ActivityCollector;
import com.jallelor.modou.view.ActivityClickListener;
import com.jallelor.modou.view.EditTextEmotionFilter;
import com.jallelor.modou.view.FlowLayout;
import com.jallelor.modou.view.ImageEntity;
import com.jallelor.modou.view.QuanPickerDialog;
import com.jallelor.modou.view.ShowToUpMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements View.OnClickListener so the back, submit, add-image and type-picker views can share
 * one dispatcher; each of those listeners is wrapped in ActivityClickListener before it is set.
 */
public class ReleaseQuanFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "ReleaseQuanFragment";
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private ImageView backImage;
    private TextView submitText;
    private TextView selectQuanText;
    private LinearLayout selectQuanLayout;
    private EditTextEmotionFilter quanTitleEdit;
    private EditTextEmotionFilter quanContentEdit;
    private RecyclerView imageRecycler;
    private ImageView addImage;
    private TextView titleTv;

    /**
     * Shared by reference with imageAdapter, so it is only ever cleared and refilled, never
     * replaced; after each change the adapter must be notified.
     */
    private ArrayList<ImageEntity> selectedImages = new ArrayList<>();

    private FollowPhotoAdapter imageAdapter;

    private ListView friendsListView;
    private FriendsListAdapter friendsAdapter;
    private ArrayList<FriendsListResult> friends;
    private Button selectAllButton;
    private Button deselectAllButton;

    private QuanPickerDialog quanPicker;
    /**
     * Stays null until loadQuanTypes succeeds, and showQuanPicker does nothing while it is null,
     * so the type picker cannot open before the list has arrived.
     */
    AllQuanResult quanData;

    private FlowLayout tagLayout;

    private View rootView = null;
    /**
     * Handles the add-image menu built in showPhotoMenu, whose request codes are matched in
     * onActivityResult: 20 for the first item and 9 for the second.
     */
    ShowToUpMenu.OnMenuItemClickListener menuListener = new ShowToUpMenu.OnMenuItemClickListener() {
        @Override
        public void onMenuVisibilityChanged(ShowToUpMenu menu, boolean isShowing) {

        }

        @Override
        public void onMenuItemClick(ShowToUpMenu menu, int position) {
            // Position 2, the third item, has no case, so choosing it only closes the menu.
            switch (position) {
                case 0:
                    Intent intent = new Intent(getActivity(), EditImageActivity.class);
                    startActivityForResult(intent, 20);
                    break;
                case 1:
                    Intent albumIntent = new Intent(getActivity(), CustomAlbumActivity.class);

                    // The current selection is sent along when it is not empty, and the album
                    // result later replaces the whole list instead of adding to it.
                    albumIntent.putExtra("demand", 1);
                    if (selectedImages != null && selectedImages.size() > 0) {
                        albumIntent.putExtra("myEntities", selectedImages);
                    }
                    startActivityForResult(albumIntent, 9);
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册信息变化监听
        EventBus.getDefault().register(this, EventMessages.IndexEvent.class);
        // Registration has to happen before the first load, so that later refresh events of type 2
        // reach onEvent; onDestroy unregisters with the same event class.
        loadQuanTypes();
    }

    /**
     * Type 2 reloads the types, and through them the follow list as well, because loadFollowList
     * runs only from a successful type load.
     */
    public void onEvent(EventMessages.IndexEvent event) {
        switch (event.getType()) {
            case 2://刷新页面
                loadQuanTypes();
                Log.e(TAG, "刷新数据");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so bindViews and initListeners run
        // once per fragment instance and typed text and selections survive.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.activity_release_quan, null);
            bindViews(rootView);
            initListeners();
        }

        // A view can have only one parent, so the cached root is detached from the container it
        // was left in before it is returned for reattachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    private void bindViews(View view) {
        backImage = (ImageView) view.findViewById(R.id.back_iv);

        submitText = (TextView) view.findViewById(R.id.submit_tv);

        selectQuanText = (TextView) view.findViewById(R.id.select_quan);
        selectQuanLayout = (LinearLayout) view.findViewById(R.id.select_quan_ll);
        quanTitleEdit = (EditTextEmotionFilter) view.findViewById(R.id.quan_title_et);
        quanContentEdit = (EditTextEmotionFilter) view.findViewById(R.id.quan_content);

        imageRecycler = (RecyclerView) view.findViewById(R.id.entering_rec);
        addImage = (ImageView) view.findViewById(R.id.addImg);

        friendsListView = (ListView) view.findViewById(R.id.friends_lv);

        selectAllButton = (Button) view.findViewById(R.id.bt_selectall);
        deselectAllButton = (Button) view.findViewById(R.id.bt_deselectall);
    }

    /**
     * Runs only after bindViews, because every listener and adapter here is attached to views that
     * bindViews found.
     */
    private void initListeners() {
        backImage.setOnClickListener(new ActivityClickListener(this));
        submitText.setOnClickListener(new ActivityClickListener(this));
        addImage.setOnClickListener(new ActivityClickListener(this));
        selectQuanLayout.setOnClickListener(new ActivityClickListener(this));

        // The adapter reads selectedImages directly; the third argument is 50dp converted to
        // pixels by dp2px.
        imageAdapter = new FollowPhotoAdapter(getActivity(), selectedImages, ActivityCollector.DensityUtil.dp2px(getActivity(), 50));
        imageAdapter.setOnPhotoClickListener(new FollowPhotoAdapter.OnFollowPhotoClickListener() {
            @Override
            public void onPhotoClick(View v, final int position) {
                ImageView closeImg = (ImageView) v.findViewById(R.id.item_space_detail_close);
                closeImg.setTag(position);
                // The close icon's tag holds the position it was bound to, and that tag picks the
                // entry to remove; the guard skips the click when the list no longer has that
                // captured position.
                closeImg.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedImages == null || selectedImages.size() <= position) {
                            return;
                        }
                        int pos = (int) v.getTag();
                        selectedImages.remove(selectedImages.get(pos));
                        imageAdapter.notifyDataSetChanged();
                    }
                }));
            }
        });

        // Three columns; onActivityResult calls applySpacing with the same column count whenever
        // the image count changes.
        imageRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // Returning false means the listener consumes nothing, so the grid still handles its own
        // touches.
        imageRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        imageRecycler.setAdapter(imageAdapter);

        //好友列表
        friends = new ArrayList<FriendsListResult>();
        friendsAdapter = new FriendsListAdapter(friends, getActivity());
        friendsListView.setAdapter(friendsAdapter);

        // Marks every row in both the static checked map and the friend objects, then refreshes
        // the list so each checkbox is redrawn.
        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置是选中状态
                for (int i = 0; i < friends.size(); i++) {
                    FriendsListAdapter.getCheckedMap().put(i, true);
                    friends.get(i).isCheck = true;
                }
                logFriends();
                notifyFriendsChanged();
            }
        });

        // Clears only the rows whose map entry is true, so the map and the isCheck flags end in
        // the same state as after a fresh load.
        deselectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //设置是非选中状态
                for (int i = 0; i < friends.size(); i++) {
                    if (FriendsListAdapter.getCheckedMap().get(i)) {
                        friends.get(i).isCheck = false;
                        FriendsListAdapter.getCheckedMap().put(i, false);
                    }
                }
                logFriends();
                notifyFriendsChanged();
            }
        });

        // A tapped row's ViewHolder comes from the item view's tag; toggling its checkbox changes
        // the visible row directly, so no notify is needed, and the new state is then copied into
        // the map and the friend object.
        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                FriendsListAdapter.FriendViewHolder holder = (FriendsListAdapter.FriendViewHolder) itemView.getTag();//获得ViewHolder
                holder.checkBox.toggle();//反转CheckBox的选中状态
                FriendsListAdapter.getCheckedMap().put(position, holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()) {
                    friends.get(position).isCheck = true;
                    Log.e(TAG, "onItemClick: check arg2: " + position + " index:  " + id);
                } else {
                    friends.get(position).isCheck = false;
                    Log.e(TAG, "onItemClick: cannel check  arg2: " + position + " index  " + id);
                }
                logFriends();
            }
        });
    }

    private void logFriends() {
        for (int i = 0; i < friends.size(); i++) {
            Log.e(TAG, "list friends ret: name " + friends.get(i).name + " IsCheck:  " + friends.get(i).isCheck + " id: " + friends.get(i).id);
        }
    }

    private void notifyFriendsChanged() {
        friendsAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the post types; on success it shows the first type, sets the type tag to 1 and
     * chains into loadFollowList. hideLoading is reached on every outcome, and onFinished calls it
     * last.
     */
    private void loadQuanTypes() {
        showLoading(true);

        String url = "http://203.0.113.10/index.php?s=/index/Tie/getTypes";
        Map<String, String> params = new HashMap<>();

        HttpUtil.request(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "all quan data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // org.json getString throws JSONException when "info" is missing, so such a
                    // response lands in the catch even when status is 1.
                    jsonObject.getString("info");
                    if (1 == status) {
                        quanData = JSON.parseObject(result, AllQuanResult.class);
                        selectQuanText.setText(quanData.getData().get(0).getTpname());
                        selectQuanText.setTag(1);
                        // Chained here rather than started in onActivityCreated, so the follow
                        // list is requested only after the types load with status 1.
                        loadFollowList();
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
     * Requests the current user's follow list using the uid stored in preferences, then rebuilds
     * the friends checklist from it.
     */
    private void loadFollowList() {
        showLoading(true);

        String url = "http://203.0.113.10/index.php?s=/index/Guanz/gzList";
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", PrefsHelper.getString(getActivity(), "uid"));
        HttpUtil.request(url, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                hideLoading();
                Log.e(TAG, "guanzu list data: " + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    jsonObject.getString("info");
                    if (1 == status) {
                        followListResult = JSON.parseObject(result, GZListResult.class);
                        // An empty data list leaves friends and the checked map as they were, so
                        // earlier entries stay on screen.
                        if (!followListResult.getData().isEmpty()) {
                            friends.clear();
                            for (int i = 0; i < followListResult.getData().size(); i++) {
                                FriendsListResult friendsListResult = new FriendsListResult();
                                friendsListResult.id = "" + followListResult.getData().get(i).getId();
                                friendsListResult.name = followListResult.getData().get(i).getNick();
                                friends.add(friendsListResult);
                                // Every rebuilt index starts unchecked in the static map, in step
                                // with the new FriendsListResult, whose isCheck is left at its
                                // default.
                                FriendsListAdapter.getCheckedMap().put(i, false);
                            }
                            friendsAdapter.notifyDataSetChanged();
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

    private GZListResult followListResult;

    /**
     * Builds a 12sp centered tag TextView with 12dp top and 5dp right margins and inserts it into
     * tagLayout at the given index.
     */
    public void addFriendTag(final String name, final int index) {
        TextView textView = new TextView(getActivity());
        textView.setText(name);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        textView.setBackgroundResource(R.drawable.shape_company);
        textView.setTextColor(Color.parseColor("#121212"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, ActivityCollector.DensityUtil.dp2px(getActivity(), 12), ActivityCollector.DensityUtil.dp2px(getActivity(), 5), 0);
        tagLayout.addView(textView, index, lp);
        // The listener goes on the whole tagLayout and replaces the previous one, so a click logs
        // only the name and index from the latest call.
        tagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "好友列表 onClick: index: " + index + "  name: " + name);

            }
        });

    }

    /**
     * Receives the clicks wired in initListeners and dispatches them by view id; any other id is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                ActivityCollector.ActivityCloser.close(getActivity());
                break;
            case R.id.submit_tv:
                submit();
                break;
            case R.id.select_quan_ll:
                showQuanPicker(selectQuanText);
                break;
            case R.id.addImg:
                showPhotoMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Request 9 is the album, 18 the editor opened after the album, and 20 the editor opened from
     * the first menu item; results that are not RESULT_OK change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The album result replaces the selection, and the editor is then opened on the whole list
        // starting at index 0; its result comes back as request 18.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            selectedImages.clear();
            selectedImages.addAll((List<ImageEntity>) data.getSerializableExtra("myEntities"));
            Log.e(TAG, "upLoadImg size: " + selectedImages.size() + "name: " + selectedImages.get(0).getName());
            Intent intent = new Intent(getActivity(), EditImageActivity.class);
            intent.putExtra("edited_image_list", selectedImages);
            intent.putExtra("edited_image_selected", 0);
            startActivityForResult(intent, 18);
            imageAdapter.notifyDataSetChanged();
        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            selectedImages.clear();
            selectedImages.addAll((List<ImageEntity>) data.getSerializableExtra("edited_image_list"));
            GridSpacingUtil.applySpacing(imageRecycler, 3, selectedImages.size(), 70);
            imageAdapter.notifyDataSetChanged();
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            selectedImages.addAll((List<ImageEntity>) data.getSerializableExtra("edited_image_list"));
            GridSpacingUtil.applySpacing(imageRecycler, 3, selectedImages.size(), 70);
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The dialog is created once and reused, and each time it opens it is given the current list
     * and a new pick listener.
     */
    private void showQuanPicker(View selectView) {
        if (null != quanData) {
            if (null == quanPicker) {
                quanPicker = new QuanPickerDialog(getActivity());
            }
            quanPicker
                    .setData(quanData.getData())
                    .setPickListener(new QuanPickerDialog.QuanPickListener() {
                        @Override
                        public void onPicked(int position) {
                            Log.e("mytest", "点击弹出滚到第 +  " + position + " 圈子名: " + quanData.getData().get(position).getTpname());
                            selectQuanText.setText(quanData.getData().get(position).getTpname());
                            // the type id sent to the server is the 1-based position
                            selectQuanText.setTag(position + 1);
                        }

                        @Override
                        public void onCancel() {
                        }
                    })
                    .setCancelable(false)
                    .show(selectView, 0, 3);
        }
    }

    /**
     * Items are offered in the order that menuListener's positions 0, 1 and 2 expect, so
     * reordering them changes which activity each item opens.
     */
    public void showPhotoMenu() {
        String[] items = new String[]{"拍照", "从相册选择", "取消"};
        ShowToUpMenu.create(getActivity(), getFragmentManager())
                .setTitle("选择功能")
                .setItems(items)
                .setOnMenuItemClickListener(menuListener)
                .show();
    }

    /**
     * With images, the upload runs first and its result leads into submitTopic through
     * uploadHandler; without images the topic is posted at once. Input is checked only inside
     * submitTopic, so an upload can run before the title and content are checked.
     */
    private void submit() {
        // The host activity's result is set to OK before any network call is made, whatever
        // happens to the submission.
        getActivity().setResult(Activity.RESULT_OK);
        if (selectedImages.size() > 0) {
            showLoading(false);
            uploadImages();
        } else {
            submitTopic(null);
        }
    }

    /**
     * One client is used for all image uploads; the other requests here go through HttpUtil.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * Sends every selected image as a multipart part named "image" with type image/png, all in one
     * POST; the outcome reaches the UI only through uploadHandler or the failure toast.
     */
    private void uploadImages() {

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageEntity entity = selectedImages.get(i);
            // Used as the path when an entity has no clipped path, so such an image becomes a part
            // built from a file named "file".
            String imgPath = "file";
            if (entity.getClippedPath() != null && !entity.getClippedPath().equals("")) {
                imgPath = entity.getClippedPath();
            }
            File thisFile = new File(imgPath);
            if (thisFile != null) {
                builder.addFormDataPart("image", thisFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, thisFile));
            }
        }

        MultipartBody body = builder.build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10/index.php?s=/index/Uploads/uploads")
                .post(body)
                .build();
        //enqueue async request
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            // These callbacks run on an OkHttp worker thread, so UI work such as the toast is
            // posted to uploadHandler. The field is copied to a local first because onDestroy may
            // null it in between.
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                hideLoading();
                // uploadHandler is cleared once the fragment is destroyed
                Handler handler = uploadHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "图片上传失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                // The body is parsed here on the worker thread and only the parsed object travels
                // in the message, so handleMessage does no I/O.
                UploadImgResult result = JSON.parseObject(response.body().string(), UploadImgResult.class);
                Message message = new Message();
                message.obj = result;
                // uploadHandler is cleared once the fragment is destroyed
                Handler handler = uploadHandler;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Moves the upload result off the network thread; handleMessage runs on the thread whose
     * looper this Handler was created with.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            UploadImgResult result = (UploadImgResult) msg.obj;
            submitTopic(result);
            // After the single submission, any other messages still queued on this handler are
            // dropped.
            if (uploadHandler != null) {
                uploadHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    private void hideProgress() {
        hideLoading();
    }

    /**
     * Checks the title first, then the content, and shows one toast for the first empty field; it
     * returns true only when both have text.
     */
    private boolean validateInput() {
        boolean result = false;
        if (TextUtils.isEmpty(quanTitleEdit.getText().toString())) {
            Toast.makeText(getActivity(), "请输入标题", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(quanContentEdit.getText().toString())) {
            Toast.makeText(getActivity(), "请输入贴子内容", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Does nothing unless validateInput passes. imgResult is null when no images were selected,
     * and then the img parameter is left out.
     */
    private void submitTopic(final UploadImgResult imgResult) {
        if (validateInput()) {
            showLoading(true);
            String url = "http://203.0.113.10/index.php?s=/index/Tie/addTiez";
            String signStr = "";
            Map<String, String> params = new HashMap<String, String>();
            params.put("aid", PrefsHelper.getString(getActivity(), "uid"));
            // signStr joins each key with its value in insertion order, for example uid 7 with
            // title Hi gives "aid7titleHi" before content and type are added; here it is only
            // written to the log.
            signStr += "aid" + PrefsHelper.getString(getActivity(), "uid");
            params.put("title", quanTitleEdit.getText().toString() + "");
            signStr += "title" + quanTitleEdit.getText().toString();
            params.put("content", quanContentEdit.getText().toString());
            signStr += "content" + quanContentEdit.getText().toString();
            // The tag is the 1-based type id, set to 1 on load and to position+1 by the picker;
            // toString gives, for example, "3" for the third type.
            params.put("type", selectQuanText.getTag().toString());
            signStr += "type" + selectQuanText.getTag().toString();

            // Only the single src from the upload response is sent, even when several images were
            // uploaded together.
            if (null != imgResult) {
                Log.e(TAG, "src img: " + imgResult.getData().getSrc());
                params.put("img", imgResult.getData().getSrc());
            }
            // Builds a comma-separated list of the checked friends' ids in list order; with ids 4,
            // 9 and 12 and only 4 and 12 checked it gives "4,12". The ataid parameter is sent only
            // when at least one friend is checked.
            if (!friends.isEmpty()) {
                String ataIds = "";
                for (int i = 0; i < friends.size(); i++) {
                    if (friends.get(i).isCheck) {
                        if (!"".equals(ataIds)) {
                            ataIds += ",";
                        }
                        ataIds += friends.get(i).id;
                    }
                }
                if (!"".equals(ataIds)) {
                    Log.e(TAG, "doSubmit: ataid: " + ataIds);
                    params.put("ataid", ataIds);
                }
            }

            Log.e(TAG, "doSubmit:signstr " + signStr);
            Log.e("mytest", "signstr   " + signStr);
            HttpUtil.request(url, params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    hideLoading();
                    Log.e(TAG, "release quan data: " + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        jsonObject.getString("info");
                        // On status 1 a broadcast with action com.example.mychangetab is sent,
                        // carrying tabindex as the string "2" rather than an int.
                        if (1 == status) {
                            Intent intent = new Intent("com.example.mychangetab");
                            intent.putExtra("tabindex", "2");
                            getActivity().sendBroadcast(intent);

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

    /**
     * Unregisters the event listener that was registered in onActivityCreated, then clears and
     * nulls uploadHandler so upload callbacks that arrive later find null and post nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //注销监听
        EventBus.getDefault().unregister(this, EventMessages.IndexEvent.class);
        if (uploadHandler != null) {
            uploadHandler.removeCallbacksAndMessages(null);
            uploadHandler = null;
        }
    }
}
