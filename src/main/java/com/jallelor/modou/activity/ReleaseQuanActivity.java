/*
 * Lets the user compose a post: pick a circle type, enter a title and body, attach images and
 * check followed users to mention. On create it binds views and listeners and then runs three
 * requests in a chain: the type list, then on success the follow list, then on success a score
 * call. On submit, any images are uploaded first with OkHttp on a background thread, and the
 * response reaches the main thread through a Handler before the post is sent. With no images the
 * post is sent directly. Images arrive through onActivityResult under request codes 9, 18 and 20,
 * and the chosen circle's 1-based index is kept as the tag of quanNameText.
 */
package com.jallelor.modou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jallelor.modou.R;
import com.jallelor.modou.adapter.FollowPhotoAdapter;
import com.jallelor.modou.adapter.FriendsListAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.http.AllQuanResult;
import com.jallelor.modou.http.FriendsListResult;
import com.jallelor.modou.http.GZListResult;
import com.jallelor.modou.http.UploadImgResult;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.update.ActivityCollector.DensityUtil;
import com.jallelor.modou.util.GridSpacingUtil;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.util.PrefsHelper;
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

import okhttp3.Call;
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
 * 发帖
 */

public class ReleaseQuanActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "ReleaseQuanActivity";

    /**
     * Content type given to every image part of the multipart upload, whatever format the file
     * actually has.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private ImageView backIcon;
    private TextView submitText;
    private TextView quanNameText;
    private LinearLayout quanSelectLayout;

    private EditTextEmotionFilter titleEdit;
    private EditTextEmotionFilter contentEdit;

    private RecyclerView imageRecycler;
    private ImageView addImageView;
    private FollowPhotoAdapter imageAdapter;

    private ListView friendsList;
    private Button selectAllButton;

    private Button deselectAllButton;

    /**
     * Created on the first showQuanPicker call and reused on later ones.
     */
    private QuanPickerDialog quanPicker;
    /**
     * Set by loadQuanTypes on status 1. Its data list backs both the initial label and the picker,
     * and showQuanPicker does nothing while it is null.
     */
    AllQuanResult quanResult;
    private GZListResult followList;

    /**
     * Rows behind friendsAdapter. Each row's isCheck is kept in step with the adapter's static
     * checked map at the same index, and submitTie reads isCheck to build ataid.
     */
    private ArrayList<FriendsListResult> friends;
    private FriendsListAdapter friendsAdapter;

    private String pendingText = "";

    /**
     * Shared with imageAdapter. Results 9 and 18 replace its contents and result 20 appends to
     * them, and submitPost uses its size to choose between the upload path and the direct post.
     */
    private ArrayList<ImageEntity> selectedImages = new ArrayList<>();

    private FlowLayout tagFlow;
    private TextView tipText;


    /**
     * Used only for the multipart image upload; every other request goes through HttpUtil.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_quan);
        initViews();
        setListeners();
        loadQuanTypes();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.back_iv);
        submitText = (TextView) findViewById(R.id.submit_tv);
        quanNameText = (TextView) findViewById(R.id.select_quan);
        quanSelectLayout = (LinearLayout) findViewById(R.id.select_quan_ll);
        titleEdit = (EditTextEmotionFilter) findViewById(R.id.quan_title_et);
        contentEdit = (EditTextEmotionFilter) findViewById(R.id.quan_content);
        imageRecycler = (RecyclerView) findViewById(R.id.entering_rec);
        addImageView = (ImageView) findViewById(R.id.addImg);
        friendsList = (ListView) findViewById(R.id.friends_lv);
        selectAllButton = (Button) findViewById(R.id.bt_selectall);
        deselectAllButton = (Button) findViewById(R.id.bt_deselectall);

    }

    /**
     * Also builds imageAdapter and friendsAdapter over the shared lists, and assigns friends a new
     * empty list. Calling it again, as submitTie does after a successful post, leaves fresh
     * adapters and an empty friend list until loadFriends refills it.
     */
    private void setListeners() {
        backIcon.setOnClickListener(this);
        submitText.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        quanSelectLayout.setOnClickListener(this);
        // The third argument is 50dp converted to pixels for the current screen density.
        imageAdapter = new FollowPhotoAdapter(this, selectedImages, DensityUtil.dp2px(this, 50));
        imageAdapter.setOnPhotoClickListener(new FollowPhotoAdapter.OnFollowPhotoClickListener() {
            @Override
            public void onPhotoClick(final View view, final int position) {  //关闭按钮监听
                ImageView closeIv = ((ImageView) view.findViewById(R.id.item_space_detail_close));
                closeIv.setTag(position);
                closeIv.setOnClickListener(new ActivityClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedImages == null || selectedImages.size() <= position) {
                            return;
                        }
                        // The index removed is the one stored in the tag when the listener was
                        // attached.
                        int position = (int) v.getTag();
                        selectedImages.remove(selectedImages.get(position));
                        imageAdapter.notifyDataSetChanged();
                    }
                }));
            }
        });

        // Three columns, matching the column count of 3 given to GridSpacingUtil in
        // onActivityResult.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imageRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the RecyclerView keeps its
                // normal scrolling and click handling.
                return false;
            }
        });
        imageRecycler.setAdapter(imageAdapter);

        friends = new ArrayList<FriendsListResult>();

        friendsAdapter = new FriendsListAdapter(friends, this);
        friendsList.setAdapter(friendsAdapter);
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every row is marked checked in both stores: the adapter's static map, which
                // drives the checkbox display, and isCheck, which submitTie reads.
                for (int i = 0; i < friends.size(); i++) {
                    FriendsListAdapter.getCheckedMap().put(i, true);
                    friends.get(i).isCheck = true;
                }
                logCheckedFriends();
                refreshFriends();
            }
        });

        deselectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only rows whose map entry is true are flipped, so afterwards every row is false
                // in both the map and isCheck.
                for (int i = 0; i < friends.size(); i++) {
                    if(FriendsListAdapter.getCheckedMap().get(i)){
                        friends.get(i).isCheck = false;
                        FriendsListAdapter.getCheckedMap().put(i, false);
                    }
                }
                logCheckedFriends();
                refreshFriends();
            }
        });

        //设置可以选中
        friendsList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The row view's tag holds the FriendViewHolder set by the adapter. Toggling its
                // CheckBox updates what is shown at once, and the new state is then copied into
                // the map and isCheck at the same position.
                FriendsListAdapter.FriendViewHolder holder = (FriendsListAdapter.FriendViewHolder) itemView.getTag();
                holder.checkBox.toggle(); // 反转CheckBox的选中状态
                FriendsListAdapter.getCheckedMap().put(position, holder.checkBox.isChecked());
                if (holder.checkBox.isChecked() == true) {
                    friends.get(position).isCheck = true;
                    Log.e(TAG, "onItemClick: check" + " arg2: " + position + " index:  " + id);
                } else {
                    friends.get(position).isCheck = false;
                    Log.e(TAG, "onItemClick: cannel check " + " arg2: " + position + " index  " + id);
                }

                logCheckedFriends();
            }
        });
    }

    /**
     * Writes each row's name, check state and id to logcat; it changes no state.
     */
    private void logCheckedFriends(){
        for (int i = 0; i < friends.size(); i++) {
            Log.e(TAG,"list friends ret: name " + friends.get(i).name + " IsCheck:  " + friends.get(i).isCheck + " id: " + friends.get(i).id);
        }
    }

    private void refreshFriends(){
        friendsAdapter.notifyDataSetChanged();
    }

    /**
     * First step of the load chain. On status 1 the response is parsed into quanResult, the first
     * type's name is shown and loadFriends starts. Any other status, or a JSON error, ends the
     * chain silently. dismissLoading is also called in onFinished, so the spinner is hidden on
     * every path.
     */
    private void loadQuanTypes() {
        showLoading(true);
        Map<String, String> params = new HashMap<String, String>();

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/getTypes", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        Log.e(TAG, "all quan data: " + result);

                        try {
                            JSONObject responseObject = new JSONObject(result);
                            int status = responseObject.getInt("status");
                            String info = responseObject.getString("info");
                            if (1 == status) {
                                quanResult = JSON.parseObject(result, AllQuanResult.class);
                                quanNameText.setText(quanResult.getData().get(0).getTpname());
                                // Tag 1 is the 1-based index of element 0. It is the type sent if
                                // the user never opens the picker.
                                quanNameText.setTag(1);

                                loadFriends();
                            }
                        } catch (JSONException e) {
                            dismissLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLoading();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLoading();
                    }

                    @Override
                    public void onFinished() {
                        dismissLoading();
                    }

                });
    }

    /**
     * Second step of the chain. It sends the stored uid as id and, on status 1, rebuilds friends
     * from the follow list, resetting map entry i to false for each row. An empty follow list
     * leaves friends untouched. addScore runs after any status-1 response, whether the list was
     * empty or not.
     */
    private void loadFriends() {
        showLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", PrefsHelper.getString(this,"uid"));

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Guanz/gzList", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        Log.e(TAG, "guanzu list data: " + result);

                        try {
                            JSONObject responseObject = new JSONObject(result);
                            int status = responseObject.getInt("status");
                            String info = responseObject.getString("info");
                            if (1 == status) {
                                followList = JSON.parseObject(result, GZListResult.class);
                                if(!followList.getData().isEmpty()){
                                    friends.clear();
                                    for (int i = 0; i < followList.getData().size(); i++) {
                                        FriendsListResult res = new FriendsListResult();
                                        // The id is turned into a string so submitTie can join the
                                        // ids with commas.
                                        res.id = followList.getData().get(i).getId() + "";
                                        res.name = followList.getData().get(i).getNick();
                                        friends.add(res);
                                        FriendsListAdapter.getCheckedMap().put(i, false);
                                    }

                                    friendsAdapter.notifyDataSetChanged();
                                }

                                addScore();
                            }
                        } catch (JSONException e) {
                            dismissLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLoading();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLoading();
                    }

                    @Override
                    public void onFinished() {
                        dismissLoading();
                    }

                });
    }

    /**
     * Builds a centred 12sp text chip at wrap-content size, with a 12dp top and 5dp right margin,
     * and inserts it into tagFlow at index.
     */
    public void addTag(String tagName, int index){
        TextView tagView = new TextView(this);
        tagView.setText(tagName);
        tagView.setGravity(Gravity.CENTER);
        tagView.setTextSize(12);
        tagView.setBackgroundResource(R.drawable.shape_company);
        tagView.setTextColor(Color.parseColor("#121212"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, DensityUtil.dp2px(this,12), DensityUtil.dp2px(this,5),0);
        tagFlow.addView(tagView,index,lp);

        // The listener is set on tagFlow itself, so each call replaces the last one and a click
        // logs only the most recently added index and name.
        tagFlow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "好友列表 onClick: index: " + index + "  name: " + tagName);
            }
        });
    }

    /**
     * Last step of the chain. It sends aid set to the uid and scoreType "2". The response is only
     * logged and parsed, and its status changes nothing in the activity.
     */
    private void addScore() {
        showLoading(true);
        Map<String, String> params = new HashMap<String, String>();
        params.put("aid", PrefsHelper.getString(this,"uid"));
        params.put("scoreType", "2");
        HttpUtil.request("http://203.0.113.10/index.php?s=/index/index/addScore", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        Log.e(TAG, "score set: " + result);

                        try {
                            JSONObject responseObject = new JSONObject(result);
                            int status = responseObject.getInt("status");
                            String info = responseObject.getString("info");
                        } catch (JSONException e) {
                            dismissLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLoading();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLoading();
                    }

                    @Override
                    public void onFinished() {
                        dismissLoading();
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9 returns from the album. Its list replaces the selection and is handed at once
        // to EditImageActivity, starting at index 0, under request 18, so album picks always pass
        // through the editor.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {  //选择图片返回
            selectedImages.clear();
            selectedImages.addAll((ArrayList<ImageEntity>) data.getSerializableExtra("myEntities"));
            Log.e(TAG,"upLoadImg size: " + selectedImages.size() + "name: " + selectedImages.get(0).getName());
            Intent intent = new Intent(this, EditImageActivity.class);
            intent.putExtra("edited_image_list", selectedImages);
            intent.putExtra("edited_image_selected", 0);
            startActivityForResult(intent, 18);
            imageAdapter.notifyDataSetChanged();
        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK) {  //编辑图片返回
            selectedImages.clear();
            selectedImages.addAll((List< ImageEntity>) data.getSerializableExtra("edited_image_list"));
            GridSpacingUtil.applySpacing(imageRecycler, 3, selectedImages.size(), 70);
            imageAdapter.notifyDataSetChanged();
        } else if (requestCode == 20 && resultCode == Activity.RESULT_OK) {
            selectedImages.addAll((List< ImageEntity>) data.getSerializableExtra("edited_image_list"));
            GridSpacingUtil.applySpacing(imageRecycler, 3, selectedImages.size(), 70);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                ActivityCloser.close(this);
                finish();
                break;
            case R.id.submit_tv:
                submitPost();
                break;
            case R.id.select_quan_ll:
                showQuanPicker(quanNameText);
                break;
            case R.id.addImg:
                openImageMenu();
                break;
        }
    }

    /**
     * Does nothing until the types have loaded. The dialog is reused, but its data and listener
     * are set again on every open.
     */
    private void showQuanPicker(View view) {
        if (quanResult == null) {
            return;
        }

        if (quanPicker == null) {
            quanPicker = new QuanPickerDialog(this);
        }
        quanPicker.setData(quanResult.getData()).setPickListener(new QuanPickerDialog.QuanPickListener() {
            @Override
            public void onPicked(int position) {
                Log.e("mytest", "点击弹出滚到第 +  " + position + " 圈子名: " + quanResult.getData().get(position).getTpname());
                quanNameText.setText(quanResult.getData().get(position).getTpname());
                // Stores the 1-based index, so picking the third entry (position 2) sends type 3,
                // in line with the initial tag of 1 for entry 0.
                quanNameText.setTag(position + 1);
            }

            @Override
            public void onCancel() {
            }
        }).setCancelable(false).show(view, 0, 3);
    }

    public void openImageMenu() {
        // The item order matches the switch in menuListener. Index 0 opens the editor under
        // request 20 and index 1 opens the album under request 9. Index 2 matches no case, so it
        // starts nothing.
        String[] menu = {"拍照", "从相册选择", "取消"};

        ShowToUpMenu.create(this, getSupportFragmentManager())
                .setTitle("选择功能")
                .setItems(menu)
                .setOnMenuItemClickListener(menuListener)
                .show();
    }

    ShowToUpMenu.OnMenuItemClickListener menuListener = new ShowToUpMenu.OnMenuItemClickListener() {

        @Override
        public void onMenuVisibilityChanged(ShowToUpMenu menu, boolean isShowing) {

        }

        @Override
        public void onMenuItemClick(ShowToUpMenu menu, int itemPos) {
            switch (itemPos) {
                case 0:
                    Intent intent = new Intent(ReleaseQuanActivity.this, EditImageActivity.class);
                    startActivityForResult(intent, 20);
                    break;
                case 1:
                    intent = new Intent(ReleaseQuanActivity.this, CustomAlbumActivity.class);
                    intent.putExtra("demand", 1);
                    // The current selection goes to the album as myEntities when it is non-empty.
                    // Result 9 replaces the whole list, so what the album returns becomes the full
                    // selection.
                    if (selectedImages != null && selectedImages.size() > 0) {
                        intent.putExtra("myEntities", selectedImages);
                    }
                    startActivityForResult(intent, 9);
                    break;
            }
        }

    };

    private void submitPost() {
        if (quanNameText.getTag() == null) { // the circles never loaded: there is no circle to post to
            Toast.makeText(this, "请选择圈子", Toast.LENGTH_SHORT).show();
            return;
        }

        // The result code is set before any request runs, whatever the requests later return.
        setResult(Activity.RESULT_OK);

        Toast.makeText(this, "发布成功，开始上传图片", Toast.LENGTH_SHORT).show();
        // With images, submitTie is called later from handler with the upload result. Without
        // images it is called here with null, and no img parameter is sent.
        if (selectedImages.size() > 0) {
            showLoading(false);
            uploadImages();
        } else {
            // 无图片直接传帖子
            submitTie(null);
        }
    }

    /**
     * Builds one multipart form with a part named "image" for each selected entity, each sent as
     * image/png. The file is read from the entity's clipped path when that path is non-empty.
     */
    private void uploadImages() {
        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        for (int i = 0; i < selectedImages.size(); i++) {
            String filePath = "file";
            ImageEntity entity = selectedImages.get(i);
            if(entity.getClippedPath() != null && !entity.getClippedPath().equals("")){
                filePath = entity.getClippedPath();
            }
            File uploadFile =  new File(filePath);
            if (uploadFile != null) {
                bodyBuilder.addFormDataPart("image", uploadFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, uploadFile));
            }
        }

        MultipartBody requestBody = bodyBuilder.build();

        Request request = new Request.Builder()
                .url("http://203.0.113.10/index.php?s=/index/Uploads/uploads")
                .post(requestBody)
                .build();

        // enqueue runs the call on OkHttp's own thread, so the callbacks run off the main thread.
        // That is why the failure toast goes through runOnUiThread and the success result goes
        // through handler.
        httpClient.newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dismissLoading();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ReleaseQuanActivity.this, "图片上传失败，帖子未发布", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response)
                            throws IOException {
                        // The body is read once as a string and parsed into UploadImgResult,
                        // whatever the HTTP status.
                        String resStr = response.body().string();
                        UploadImgResult uploadImgResult = JSON.parseObject(resStr, UploadImgResult.class);

                        Message msg = new Message();
                        msg.obj = uploadImgResult;
                        // handler is cleared once the activity is destroyed
                        Handler uploadHandler = handler;
                        if (uploadHandler != null) {
                            uploadHandler.sendMessage(msg);
                        }
                    }
                });
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the UI thread. There it hides the spinner, sends the post with the
     * upload result, and then drops any other queued messages so the post is not sent twice.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            final UploadImgResult uploadResult = (UploadImgResult) msg.obj;
            // 图片上传完上传
            submitTie(uploadResult);

            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    };


    public void hideLoading() {
        dismissLoading();
    }

    /**
     * Sends aid, title, content and type, where type is the label's tag. submitPost has already
     * checked that the tag is non-null. img is added when an upload result exists, and ataid when
     * any friend is checked. On status 1 it runs initViews, setListeners and loadQuanTypes again.
     * This rebinds listeners, builds fresh adapters and reloads types and friends, but leaves the
     * typed text and selectedImages as they were.
     */
    private void submitTie(UploadImgResult result) {
        showLoading(true);

        Map<String, String> params = new HashMap<String, String>();

        params.put("aid", PrefsHelper.getString(this,"uid"));
        String signStr = "aid" + PrefsHelper.getString(this,"uid");

        params.put("title", titleEdit.getText().toString() + "");
        signStr += "title" + titleEdit.getText().toString();
        params.put("content", contentEdit.getText().toString());
        signStr += "content" + contentEdit.getText().toString();
        params.put("type", quanNameText.getTag().toString());
        signStr += "type" + quanNameText.getTag().toString();

        if(result != null){
            Log.e(TAG,"src img: " + result.getData().getSrc());
            // img carries the single src string from the upload response's data.
            params.put("img", result.getData().getSrc());
        }


       if(!friends.isEmpty()){
           // Joins the checked ids with commas and no trailing comma: with ids 5, 7 and 9 and only
           // 5 and 9 checked, it gives "5,9". With none checked, ataid is left out.
           String ataIds = "";
           for (int i = 0; i < friends.size(); i++) {
               if (!friends.get(i).isCheck){
                   continue;
               }

               if ("".equals(ataIds)){
                   ataIds += friends.get(i).id;
               }else{
                   ataIds += (","+friends.get(i).id);
               }
           }

           if(!"".equals(ataIds)){
               Log.e(TAG,"doSubmit: ataid: " + ataIds);
               params.put("ataid", ataIds);
           }
       }

        Log.e(TAG,"doSubmit:" + "signstr " + signStr);
        Log.e("mytest","signstr   " + signStr);

        HttpUtil.request("http://203.0.113.10/index.php?s=/index/Tie/addTiez", params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoading();
                        Log.e(TAG, "release quan data: " + result);

                        try {
                            JSONObject responseObject = new JSONObject(result);
                            int status = responseObject.getInt("status");
                            String info = responseObject.getString("info");
                            if (1 == status) {
                                initViews();
                                setListeners();
                                loadQuanTypes();
                            }
                        } catch (JSONException e) {
                            dismissLoading();
                            Log.e(TAG, "result error:" + e.toString());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLoading();
                        ex.printStackTrace();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLoading();
                    }

                    @Override
                    public void onFinished() {
                        dismissLoading();
                    }

                });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
