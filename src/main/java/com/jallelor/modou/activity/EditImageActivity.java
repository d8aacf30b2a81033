/*
 * Lets the user crop a list of images, or one photo just taken with the camera, to a fixed aspect
 * ratio, and returns them to the caller as a serializable list of ImageEntity. Setup waits for
 * camera permission, then either reads the list from the intent or launches the camera; the first
 * window focus measures the preview area and loads the selected image. Each selection cancels the
 * running loaders and starts either ClipLoadTask, which decodes the original and overlays a
 * clipping frame, or PreviewLoadTask, which shows an already clipped file. The click handlers, the
 * thumbnail adapter and the tasks share imageList, selectedIndex and allEdited, which decide
 * whether the clip, next or accomplish button is shown.
 */
package com.jallelor.modou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jallelor.modou.R;
import com.jallelor.modou.adapter.ThumbnailAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.util.SpacingItemDecoration;
import com.jallelor.modou.view.ActivityClickListener;
import com.jallelor.modou.view.ClippingFrameImageView;
import com.jallelor.modou.view.ImageEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditImageActivity extends BaseActivity {
    /**
     * Request code for the camera intent; onActivityResult does not compare it, so the result it
     * receives is handled as the capture result.
     */
    private static final int REQUEST_CAPTURE = 11;
    /**
     * Intent extra keys: the selected index and the no-clip flag are read from the starting
     * intent, and the image list is read from it and also written into the result intents.
     */
    public static final String EXTRA_SELECTED_INDEX = "edited_image_selected";
    public static final String EXTRA_EDITED_IMAGE_LIST = "edited_image_list";
    public static final String EXTRA_NO_CLIP = "no_clip_image";
    /**
     * The clipping frame's bitmap starts at 90 percent of the largest rectangle with the target
     * aspect ratio that fits the decoded bitmap, while setMaxWH gets the full size.
     */
    private static final float CLIP_SCALE = 0.9F;
    private static final String TAG = EditImageActivity.class.getName();

    /**
     * Images being edited, in display order; the same list object is handed to ThumbnailAdapter,
     * so changes to entries or to selection flags need a notify call on the adapter.
     */
    private final List<ImageEntity> imageList = new ArrayList<>();
    /**
     * Filled only by deliverSelectedImages, with the entries of originalList that have a clipped
     * path.
     */
    private final List<ImageEntity> selectedList = new ArrayList<>();
    /**
     * Holds the same entity objects as imageList when a list was passed in, so clipped paths set
     * through imageList show up here; in camera mode it stays empty.
     */
    private final List<ImageEntity> originalList = new ArrayList<>();

    private ViewGroup previewLayout;
    private RecyclerView thumbnailList;
    private RecyclerView.LayoutManager thumbnailLayoutManager;
    private LinearLayout buttonLayout;
    private ProgressBar loadingProgress;
    private ImageView clipButton;
    private ImageView resetButton;
    private ImageView nextButton;
    private ImageView accomplishButton;
    private FrameLayout savingLayout;
    private ImageView backButton;

    private ClippingFrameImageView clippingFrame;
    private AppCompatImageView previewImage;
    /**
     * At most one of each task is tracked; showFitPreview and showClipPreview cancel both before
     * starting a new one.
     */
    private ClipLoadTask clipTask;
    private PreviewLoadTask previewTask;
    private ThumbnailAdapter thumbnailAdapter;

    /**
     * Folder under the external cache dir that receives clipped files; initFromIntent creates it
     * if needed.
     */
    private String uploadDir;
    /**
     * Blank bitmap currently shown by the clipping frame; recycled before a new one replaces it.
     */
    private Bitmap lastClipBitmap;

    private File captureFile;

    private boolean fromCamera;
    private boolean noClipMode;
    /**
     * Makes onWindowFocusChanged measure the preview and load the first image only once.
     */
    private boolean hasLayouted;

    /**
     * Index into imageList of the image in the preview; stays 0 when the intent has no index
     * extra.
     */
    private int selectedIndex;
    /**
     * Target width divided by target height of the clipped images, taken from integer resources.
     */
    private float aspectRatio;
    /**
     * Measured size of the preview area in pixels, used as the decode bounds; zero until the first
     * window focus.
     */
    private int previewWidth;
    private int previewHeight;

    private boolean resultPending = true;
    /**
     * True when every entry in imageList has a non-empty clipped path; it selects the accomplish
     * mode instead of next or clip.
     */
    private boolean allEdited = false;
    /**
     * Set to false after the first load finishes, at which point entry 0 is marked selected in the
     * thumbnails.
     */
    private boolean firstSelection = true;
    private boolean permissionGranted = false;

    /**
     * Modes for updateButtons, each showing exactly one of the clip, next and accomplish buttons.
     */
    private final int MODE_CLIP = 0;
    private final int MODE_NEXT = 1;
    private final int MODE_ACCOMPLISH = 2;

    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        // Without camera permission initFromIntent waits for the grant, so permissionGranted stays
        // false and onWindowFocusChanged does not touch the views until then.
        super.onCreate(savedInstanceState);
            /*android 6.0动态申请权限*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(EditImageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, ActivityCloser.REQUEST_CAMERA_PERMISSION);
        else
            initFromIntent();
    }

    private void initFromIntent() {
        permissionGranted = true;
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_edit_image);
        // initViews has to run before the camera branch below, which changes the layout params of
        // thumbnailList.
        initViews();
        if (getIntent().hasExtra(EXTRA_SELECTED_INDEX)) {
            selectedIndex = getIntent().getIntExtra(EXTRA_SELECTED_INDEX, 0);
        }
        if (getIntent().hasExtra(EXTRA_NO_CLIP)) {
            noClipMode = getIntent().getBooleanExtra(EXTRA_NO_CLIP, false);
        }
        // With a list extra the images come from the caller; a null or empty list cancels at once
        // through onBackPressed.
        if (getIntent().hasExtra(EXTRA_EDITED_IMAGE_LIST)) {
            fromCamera = false;
            List<ImageEntity> list = (List<ImageEntity>) getIntent().getSerializableExtra(EXTRA_EDITED_IMAGE_LIST);
            if (list == null || list.size() == 0) {
                onBackPressed();
            } else {
                imageList.clear();
                imageList.addAll(list);
                originalList.clear();
                originalList.addAll(list);
            }
        } else {
            /*相机拍摄照片*/
            fromCamera = true;
            // Camera mode edits a single photo, so the thumbnail strip gets height 0 and is pinned
            // to the bottom.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            ((ViewGroup) thumbnailList.getParent()).updateViewLayout(thumbnailList, params);
            File captureDir = new File(Environment.getExternalStorageDirectory(), "kjj");
            if (!captureDir.exists()) {
                captureDir.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("MMddHHmmssSSS", Locale.getDefault());
            // The camera app writes the photo into this timestamped file through EXTRA_OUTPUT, and
            // onActivityResult reads it back from captureFile.
            captureFile = new File(captureDir, "kjj_" + sdf.format(new Date()) + ".jpg");
            Uri photoUri = Uri.fromFile(captureFile);
            Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            /*设置摄像头旋转角度：0*/
            intentCapture.putExtra("orientation", 0);
            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intentCapture, REQUEST_CAPTURE);
        }
        // Example: a max width resource of 600 and a max height of 400 give an aspectRatio of 1.5.
        aspectRatio = (float) getResources().getInteger(R.integer.clipping_image_max_width) /
                (float)getResources().getInteger(R.integer.clipping_image_max_height);
        uploadDir = getExternalCacheDir().getPath() + File.separator + "upload_files";
        if (!(new File(uploadDir).exists())) {
            new File(uploadDir).mkdir();
        }
    }

    /**
     * 动态申请权限
     *
     * @param requestCode  请求码
     * @param permissions  请求权限
     * @param grantResults 请求结果集
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == ActivityCloser.REQUEST_STORAGE_PERMISSION) {
            // A storage grant only leads on to the camera request; setup runs after that second
            // result arrives.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[]{Manifest.permission.CAMERA}, ActivityCloser.REQUEST_CAMERA_PERMISSION);
            else {
                Toast.makeText(this, "拒绝访问", Toast.LENGTH_SHORT).show();
                permissionGranted = false;
                finish();
            }
        } else if (requestCode == ActivityCloser.REQUEST_CAMERA_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限申请成功", Toast.LENGTH_SHORT).show();
                // A camera grant sets the screen up as onCreate does with the permission held.
                initFromIntent();
            } else {
                Toast.makeText(this, "拒绝访问", Toast.LENGTH_SHORT).show();
                permissionGranted = false;
                finish();
            }
        }
    }


    private void initViews() {
        buttonLayout = (LinearLayout) findViewById(R.id.edit_image_buttons);
        nextButton = (ImageView) findViewById(R.id.edit_image_next_btn);
        // Moves to the next image without a clipped path, searching forward from the current index
        // and then from the start. With 5 images and selectedIndex 2 it checks 3 and 4, then 0 and
        // 1, and the first match wins.
        nextButton.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(true);
                /*查找下一张未裁剪的图片，找不到时从头查找*/
                int next = -1;
                for (int i = selectedIndex + 1; i < imageList.size(); i++) {
                    if (TextUtils.isEmpty(imageList.get(i).getClippedPath())) {
                        next = i;
                        break;
                    }
                }
                if (next == -1) {
                    for (int i = 0; i < selectedIndex; i++) {
                        if (TextUtils.isEmpty(
                                imageList.get(i).getClippedPath())) {
                            next = i;
                            break;
                        }
                    }
                }
                selectedIndex = next;
                // The chosen entry was picked for having no clipped path, so this normally takes
                // the clip preview branch.
                if (imageList.get(next).getClippedPath() != null) {
                    showFitPreview(imageList.get(next).getClippedPath());
                } else {
                    showClipPreview(imageList.get(next).getPath());
                }
                // Leaves exactly one entry selected, so the adapter highlights a single thumbnail.
                for (int i = 0; i < imageList.size(); i++) {
                    if (i == next) {
                        imageList.get(i).setSelected(true);
                    } else {
                        imageList.get(i).setSelected(false);
                    }
                }
                thumbnailAdapter.notifyDataSetChanged();
            }
        }));
        accomplishButton = (ImageView) findViewById(R.id.edit_image_accomplish_btn);
        // Returns the whole imageList as RESULT_OK, clipped or not, with every selection flag
        // cleared.
        accomplishButton.setOnClickListener(new ActivityClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                for (ImageEntity entity : imageList) {
                    entity.setSelected(false);
                }
                data.putExtra(EXTRA_EDITED_IMAGE_LIST, (Serializable) imageList);
                setResult(RESULT_OK, data);
                resultPending = false;
                finish();
            }
        }));
        backButton = (ImageView) findViewById(R.id.common_back_btn_iv);
        // Returns only the clipped entries of originalList, then closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliverSelectedImages();
                finish();
            }
        });
        loadingProgress = (ProgressBar) findViewById(R.id.edit_image_loading_progress);
        loadingProgress.setVisibility(View.GONE);
        clipButton = (ImageView) findViewById(R.id.edit_image_clip_btn);
        // Clip and reset stay inert until a load task finishes and enables the one that applies.
        clipButton.setClickable(false);
        resetButton = (ImageView) findViewById(R.id.edit_image_reset_btn);
        resetButton.setClickable(false);
        savingLayout = (FrameLayout) findViewById(R.id.edit_image_saving_layout);
        savingLayout.setVisibility(View.GONE);
        previewLayout = (ViewGroup) findViewById(R.id.edit_image_preview_layout);
        thumbnailList = (RecyclerView) findViewById(R.id.edit_image_thumbnails);
        thumbnailLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbnailList.setLayoutManager(thumbnailLayoutManager);
        thumbnailList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.dp2));
        thumbnailList.setHasFixedSize(true);
        thumbnailAdapter = new ThumbnailAdapter(getApplicationContext(), imageList);
        // Picking a thumbnail makes it the current image: an entry with a clipped path shows that
        // file without a frame, otherwise its original loads with a clipping frame.
        thumbnailAdapter.setClickListener(new ThumbnailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                for (int i = 0; i < imageList.size(); i++) {
                    if (i == position) {
                        imageList.get(i).setSelected(true);
                    } else {
                        imageList.get(i).setSelected(false);
                    }
                }
                selectedIndex = position;
                if (imageList.get(position).getClippedPath() != null) {
                    showFitPreview(imageList.get(position).getClippedPath());
                } else {
                    showClipPreview(imageList.get(position).getPath());
                }
                thumbnailAdapter.notifyDataSetChanged();
            }
        });
        thumbnailList.setAdapter(thumbnailAdapter);
    }

    /*将已裁剪的图片作为结果返回*/
    private void deliverSelectedImages() {
        // Adds only entries with a non-null clipped path; in camera mode originalList is empty, so
        // the returned list is empty too. Callers finish the activity afterwards.
        Intent data = new Intent();
        for (ImageEntity entity : originalList) {
            if (entity.getClippedPath() != null) {
                selectedList.add(entity);
            }
        }
        data.putExtra(EXTRA_EDITED_IMAGE_LIST, (Serializable) selectedList);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is cleared on every result, so in camera mode it ends up holding only the photo
        // just taken.
        imageList.clear();
        // Success needs RESULT_OK and the file the camera was told to write; anything else cancels
        // through onBackPressed.
        if (resultCode == RESULT_OK && captureFile != null && captureFile.exists()) {
            // Adding the photo to the media store and asking for a media scan runs off the main
            // thread; a FileNotFoundException is only printed, and editing goes on either way.
            new Thread() {
                @Override
                public void run() {
                    try {
                        MediaStore.Images.Media.insertImage(EditImageActivity.this.getContentResolver(),
                                captureFile.getAbsolutePath(), captureFile.getName(), null);
                        EditImageActivity.this.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(captureFile)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
            ImageEntity image = new ImageEntity();
            image.setPath(captureFile.getAbsolutePath());
            imageList.add(image);
            // In no-clip mode the raw photo is returned at once and the editor is never shown.
            if (noClipMode) {
                Intent responseIntent = new Intent();
                responseIntent.putExtra(EditImageActivity.this.EXTRA_EDITED_IMAGE_LIST, (Serializable) imageList);
                setResult(RESULT_OK, responseIntent);
                finish();
            }
        } else {
            onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // View sizes exist only after layout, so the first focus is where the preview size is
        // read; permissionGranted keeps this from running before the views were created.
        if (permissionGranted && hasFocus && !hasLayouted) {
            previewWidth = previewLayout.getWidth();
            previewHeight = previewLayout.getHeight();
            hasLayouted = true;
            if (imageList.size() > 0) {
                refreshAllEdited();
                if (imageList.get(selectedIndex).getClippedPath() != null) {
                    this.showFitPreview(imageList.get(selectedIndex).getClippedPath());
                } else {
                    this.showClipPreview(imageList.get(selectedIndex).getPath());
                }
                if (!fromCamera) {
                    // Brings the position after the selected thumbnail into view, which keeps the
                    // selected one on screen near it.
                    thumbnailList.scrollToPosition(selectedIndex + 1);
                }
            }
        }
    }

    /**
     * Starts from true, so an empty list counts as all edited; any entry with a null or empty
     * clipped path makes it false.
     */
    private void refreshAllEdited() {
        boolean allEdited = true;
        for (int i = 0; i < imageList.size(); i++) {
            if (TextUtils.isEmpty(imageList.get(i).getClippedPath())) {
                allEdited = false;
            }
        }
        this.allEdited = allEdited;
    }

    /**
     * Returns an empty ARGB_4444 bitmap of the given size, which the clipping frame displays as
     * its drawable.
     */
    public Bitmap createBlankBitmap(float degrees, int width, int height) {
        new Matrix().postScale((float) 99 / width, (float) 99 / height);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
    }

    @Override
    public void onBackPressed() {
        // Reached from the empty-list and failed-capture paths: the caller gets RESULT_CANCELED
        // with an empty intent.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onDestroy() {
        // Frees the bitmaps of the current preview views before the activity goes away.
        recycleBitmaps();
        super.onDestroy();
    }

    /**
     * Shows the saving overlay above everything and cancels pending loads so they cannot change
     * the views, then SaveTask clips the rest in the background and returns the list.
     */
    public void onClickSave(View view) {
        savingLayout.setVisibility(View.VISIBLE);
        savingLayout.bringToFront();
        if (clipTask != null) {
            clipTask.cancel(true);
        }
        if (previewTask != null) {
            previewTask.cancel(true);
        }
        SaveTask task = new SaveTask();
        task.execute();
    }

    public void onClickClip(View view) {
        showLoading(true);
        // Clips on the main thread: clipImage gets the original path, the output folder, the
        // displayed preview size, the frame's position and size inside it, and the max output
        // size, and its returned path is stored as the clipped path.
        String clipPath = ActivityCloser.clipImage(imageList.get(selectedIndex).getPath(), uploadDir,
                previewImage.getWidth(), previewImage.getHeight(),
                clippingFrame.getLeft(), clippingFrame.getTop(),
                clippingFrame.getWidth(), clippingFrame.getHeight(),
                getResources().getInteger(R.integer.clipping_image_max_width),
                getResources().getInteger(R.integer.clipping_image_max_height));
        ImageEntity entity = imageList.get(selectedIndex);
        entity.setClippedPath(clipPath);
        showFitPreview(entity.getClippedPath());
        // In camera mode the button mode is left to PreviewLoadTask, which sets it once the
        // clipped file is loaded.
        if (!fromCamera) {
            thumbnailAdapter.notifyDataSetChanged();
            refreshAllEdited();
            if (allEdited) {
                updateButtons(MODE_ACCOMPLISH);
            } else {
                updateButtons(MODE_NEXT);
            }
        }
        hideLoading();
    }

    /**
     * Drops the current image's clipped path and reloads its original with a clipping frame. Both
     * branches end in clip mode with allEdited false; camera mode also turns reset off here.
     */
    public void onClickReset(View view) {
        showLoading(true);
        ImageEntity entity = imageList.get(selectedIndex);
        entity.setClippedPath(null);
        showClipPreview(entity.getPath());
        if (!fromCamera) {
            thumbnailAdapter.notifyDataSetChanged();
            allEdited = false;
            updateButtons(MODE_CLIP);
        } else {
            updateButtons(MODE_CLIP);
            allEdited = false;
            resetButton.setClickable(false);
        }
        hideLoading();
    }

    private void showFitPreview(String path) {
        // cancel(true) keeps a cancelled AsyncTask's onPostExecute from running, so a stale decode
        // cannot add its view after the new task has cleared the layout.
        if (clipTask != null) {
            clipTask.cancel(true);
        }
        if (previewTask != null) {
            previewTask.cancel(true);
        }
        // An entry without an original path hides the button row.
        if (TextUtils.isEmpty(imageList.get(selectedIndex).getPath())) {
            buttonLayout.setVisibility(View.INVISIBLE);
        }
        // Both buttons stay off until showFitImage enables reset.
        clipButton.setClickable(false);
        resetButton.setClickable(false);
        previewTask = new PreviewLoadTask();
        previewTask.execute(path);
    }

    private void showClipPreview(String path) {
        // Same cancellation as in showFitPreview; clip is switched back on only by
        // showClippingFrame after a successful decode.
        if (clipTask != null) {
            clipTask.cancel(true);
        }
        if (previewTask != null) {
            previewTask.cancel(true);
        }
        if (!TextUtils.isEmpty(imageList.get(selectedIndex).getPath())) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        resetButton.setClickable(false);
        clipButton.setClickable(false);
        clipTask = new ClipLoadTask();
        clipTask.execute(path);
    }

    /**
     * Removes all views from the preview area and recycles the bitmaps of the previewImage field
     * and of the clipping frame; each load task calls it before decoding, so only one image's
     * views stay in the layout.
     */
    private void recycleBitmaps() {
        if (previewLayout != null) {
            previewLayout.removeAllViews();
            if (previewImage != null) {
                // The casts rely on these views holding BitmapDrawables, as setImageBitmap in the
                // load tasks gives them.
                BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();
                if (drawable != null) {
                    Bitmap previewBitmap = drawable.getBitmap();
                    if (previewBitmap != null && !previewBitmap.isRecycled()) {
                        previewBitmap.recycle();
                    }
                }
            }
            if (clippingFrame != null) {
                BitmapDrawable drawable = (BitmapDrawable) clippingFrame.getDrawable();
                if (drawable != null) {
                    Bitmap clippingBitmap = drawable.getBitmap();
                    if (clippingBitmap != null && !clippingBitmap.isRecycled()) {
                        clippingBitmap.recycle();
                    }
                }
            }
        }
    }

    /**
     * Reset is not part of these modes; its clickable state is set by the load tasks and by
     * onClickReset.
     */
    private void updateButtons(int mode) {
        switch (mode) {
            case MODE_CLIP:
                clipButton.setVisibility(View.VISIBLE);
                accomplishButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                break;
            case MODE_NEXT:
                nextButton.setVisibility(View.VISIBLE);
                clipButton.setVisibility(View.GONE);
                accomplishButton.setVisibility(View.GONE);
                break;
            case MODE_ACCOMPLISH:
                accomplishButton.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                clipButton.setVisibility(View.GONE);
                break;
        }
    }

    /*重写onKeyDown响应*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here without calling super: it returns the clipped entries of
        // originalList, finishes and returns false.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            deliverSelectedImages();
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * Loads an original image and puts a clipping frame over it; onPreExecute runs on the main
     * thread and clears the old preview before decoding starts.
     */
    class ClipLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            loadingProgress.setVisibility(View.VISIBLE);
            recycleBitmaps();
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            // Runs on a worker thread; the decode is bounded by the preview size measured in
            // onWindowFocusChanged.
            return decodeBitmap(path);
        }

        @Override
        protected void onPostExecute(Bitmap previewBitmap) {
            showClippingFrame(previewBitmap);
        }

        protected Bitmap decodeBitmap(String... path) {
            return ActivityCloser.decodeSampled(path[0], previewWidth, previewHeight);
        }

        protected void showClippingFrame(Bitmap previewBitmap) {
            // On a null decode no frame is shown, but the progress bar, the buttons and the loading
            // state are still updated below.
            if (previewBitmap != null) {
                showLoading(true);
                // A fresh layout with the preview image and the frame is centered with
                // wrap_content, so it takes the size of the decoded bitmap.
                View view = LayoutInflater.from(EditImageActivity.this).inflate(R.layout.edit_image, null);
                previewLayout.addView(view, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                previewImage =
                        (AppCompatImageView) view.findViewById(R.id.edit_image_preview_image);
                clippingFrame =
                        (ClippingFrameImageView) view.findViewById(R.id.edit_image_clipping_frame);
                previewImage.setImageBitmap(previewBitmap);
                if (lastClipBitmap != null && !lastClipBitmap.isRecycled()) {
                    lastClipBitmap.recycle();
                }
                int w, h;
                // A bitmap wider than the target ratio is limited by its height, otherwise by its
                // width. With aspectRatio 1.5, 1000x500 gives w 750 and h 500, so the frame bitmap
                // is 675x450; 600x800 gives w 600 and h 400, so it is 540x360.
                if (((float) previewBitmap.getWidth() / previewBitmap.getHeight()) > aspectRatio) {
                    h = previewBitmap.getHeight();
                    w = (int) ((float) previewBitmap.getHeight() * aspectRatio);
                } else {
                    w = previewBitmap.getWidth();
                    h = (int) ((float) previewBitmap.getWidth() / aspectRatio);
                }
                lastClipBitmap = createBlankBitmap(0, (int) (w * CLIP_SCALE), (int) (h * CLIP_SCALE));
                clippingFrame.setImageBitmap(lastClipBitmap);
                // setMaxWH gets the full rectangle, while the bitmap the frame shows is the 90
                // percent one.
                clippingFrame.setMaxWH(w, h);
                clipButton.setClickable(true);
            }
            loadingProgress.setVisibility(View.GONE);
            if (allEdited) {
                updateButtons(MODE_ACCOMPLISH);
            } else {
                updateButtons(MODE_CLIP);
            }
            if (firstSelection) {
                imageList.get(0).setSelected(true);
                thumbnailAdapter.notifyDataSetChanged();
                firstSelection = false;
            }
            hideLoading();
        }
    }

    /**
     * Shows an already clipped image fitted into the preview area, with no clipping frame.
     */
    class PreviewLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            loadingProgress.setVisibility(View.VISIBLE);
            recycleBitmaps();
        }

        @Override
        protected Bitmap doInBackground(String... path) {
            return decodeBitmap(path);
        }

        @Override
        protected void onPostExecute(Bitmap previewBitmap) {
            showFitImage(previewBitmap);
        }

        protected Bitmap decodeBitmap(String... path) {
            return ActivityCloser.decodeSampled(path[0], previewWidth, previewHeight);
        }

        protected void showFitImage(Bitmap previewBitmap) {
            // On a null decode no image is shown, but the progress bar, the buttons and the loading
            // state are still updated below.
            if (previewBitmap != null) {
                showLoading(true);
                // This local view is separate from the previewImage field, which onClickClip and
                // recycleBitmaps read; the field still refers to the last clip-mode view.
                AppCompatImageView previewImage = new AppCompatImageView(EditImageActivity.this);
                previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                previewLayout.addView(previewImage, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                previewImage.setImageBitmap(previewBitmap);
            }
            loadingProgress.setVisibility(View.GONE);
            // Reset is enabled even if decoding failed, so the clipped path can still be dropped.
            resetButton.setClickable(true);
            // Recomputed here because the image just clipped may be the last one, which switches
            // to accomplish mode.
            refreshAllEdited();
            if (allEdited) {
                updateButtons(MODE_ACCOMPLISH);
            } else {
                updateButtons(MODE_NEXT);
            }
            if (firstSelection) {
                imageList.get(0).setSelected(true);
                thumbnailAdapter.notifyDataSetChanged();
                firstSelection = false;
            }
            hideLoading();
        }
    }

    /**
     * Clips every image that is still unclipped in the background, then returns the whole list the
     * way the accomplish button does.
     */
    class SaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return clipUnprocessed(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            deliverResult(aVoid);
        }

        protected Void clipUnprocessed(Void... params) {
            for (ImageEntity entity : imageList) {
                // Only entries with an original path but no clipped path are clipped, through the
                // overload that takes no frame geometry.
                if (TextUtils.isEmpty(entity.getClippedPath()) && !TextUtils.isEmpty(entity.getPath())) {
                    String clipPath = ActivityCloser.clipImage(entity.getPath(), uploadDir,
                            getResources().getInteger(R.integer.clipping_image_max_width),
                            getResources().getInteger(R.integer.clipping_image_max_height));
                    entity.setClippedPath(clipPath);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground, with every entry holding its clipped path.
         */
        protected void deliverResult(Void aVoid) {
            Intent data = new Intent();
            for (ImageEntity entity : imageList) {
                entity.setSelected(false);
            }
            data.putExtra(EXTRA_EDITED_IMAGE_LIST, (Serializable) imageList);
            setResult(RESULT_OK, data);
            resultPending = false;
            finish();
        }
    }
}
