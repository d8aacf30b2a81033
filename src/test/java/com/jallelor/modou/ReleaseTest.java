/*
 * Drives posting end to end: the post tab inside MainActivity and the standalone
 * ReleaseQuanActivity, each going through CustomAlbumActivity and EditImageActivity and then
 * checked against what the server stores. The nested Media provider stands in for MediaStore's
 * image index, and photo() writes real PNG files and indexes them so the album can list them.
 * addPhoto() chains the screens by capturing each started intent, starting that activity, and
 * handing its result back to the host with receiveResult. The server-side checks go through
 * call(), postsOfCircle(), ats() and uploaded(). device() runs before every test, so the provider
 * and both permissions are in place unless a test denies one.
 */
package com.jallelor.modou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jallelor.modou.activity.CustomAlbumActivity;
import com.jallelor.modou.activity.EditImageActivity;
import com.jallelor.modou.activity.MainActivity;
import com.jallelor.modou.activity.ReleaseQuanActivity;
import com.jallelor.modou.view.ClippingFrameImageView;
import com.jallelor.modou.view.ImageEntity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** Posting: the post tab (ReleaseQuanFragment) and ReleaseQuanActivity, with the album and the photo editor. */
public class ReleaseTest extends AppTest {
    /** MediaStore's image index as the media scanner keeps it: a row per image file, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Insertion order is the only ordering kept; insert() puts each row at the front, so the
         * rows are already newest first.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        /**
         * Answers every query with all stored rows, each carrying only the requested columns; a
         * column the row lacks comes back null. The assert fails the test if the app asks for any
         * order other than newest modified first, which is the only order the list holds.
         */
        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String sortOrder) {
            assertEquals(MediaStore.Images.Media.DATE_MODIFIED + " DESC", sortOrder);
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder values = cursor.newRow();
                for (String column : columns) {
                    values.add(row.get(column));
                }
            }
            return cursor;
        }

        /**
         * Adding at index 0 makes the latest photo() call row 0, so the album's first cell is the
         * most recently written file; the given uri is returned unchanged.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(0, values);
            return uri;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Registers Media under MediaStore's authority so the app's image queries reach it, and grants
     * storage and camera up front; the tests that check a permission prompt deny one again
     * themselves.
     */
    @Before
    public void device() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** A new real PNG on the device's storage, indexed by MediaStore as the media scanner does. */
    private static void photo(String folder, String name, int width, int height) throws Exception {
        // The folder is relative to external storage, and its path is what the album groups by,
        // for example "DCIM/Camera".
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        // The image is width by height pixels of the default zero colour; only its size matters to
        // the album cells and the crop checks.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        // Only the DATA path is indexed, so any other column the app queries is null in the
        // cursor.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** Picks the circle at position in the form's circle list. */
    private static void pickCircle(View form, int position) {
        // The circle list sits in the dialog that the form's select_quan_ll opens.
        ListView circles = (ListView) find(dialogOpenedBy(form.findViewById(R.id.select_quan_ll)).getWindow().getDecorView(), null);
        // The row view is built from the adapter and handed to performItemClick, which triggers
        // the same item click a tap would.
        circles.performItemClick(circles.getAdapter().getView(position, null, circles), position, position);
        idle();
    }

    /**
     * Clicks every row whose item_tv equals name, which ticks it. A name shared by two rows ticks
     * both, and a name with no row ticks nothing without failing.
     */
    private static void checkFriend(View form, String name) {
        ListView friends = form.findViewById(R.id.friends_lv);
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (name.equals(text(row, R.id.item_tv))) {
                friends.performItemClick(row, i, i);
            }
        }
    }

    /**
     * Sends one down, one move and one up event, 50 ms apart, so the view sees a single jump of
     * (dx, dy) from (fromX, fromY); idle() runs before the caller reads the result.
     */
    private static void drag(View view, float fromX, float fromY, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, fromX + dx, fromY + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, fromX + dx, fromY + dy, 0));
        idle();
    }

    /**
     * The photo button: 从相册选择, the album (the newest photo, 600x300, ticked), then the editor, where the
     * crop frame is made smaller and moved to the lower right corner and the photo clipped. Returns the clipped file.
     */
    private File addPhoto(Activity host, View form) throws Exception {
        // The photo button opens a chooser dialog, and its 从相册选择 entry starts the album.
        click(find(dialogOpenedBy(form.findViewById(R.id.addImg)).getWindow().getDecorView(), "从相册选择"));
        Intent toAlbum = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomAlbumActivity.class.getName(), toAlbum.getComponent().getClassName());
        // The captured intent is started by hand so the album gets the extras the host set.
        CustomAlbumActivity album = start(CustomAlbumActivity.class, toAlbum);
        RecyclerView grid = album.findViewById(R.id.custom_album_rec);
        click(row(grid, 0));
        TextView done = album.findViewById(R.id.custom_album_choice);
        // "完成(1/1)" shows one photo ticked out of a limit of one, so this path allows a single
        // photo.
        assertEquals("完成(1/1)", done.getText().toString());
        click(done);
        // The album's result is handed back to the host by hand; the host then starts the editor,
        // whose intent is read next.
        shadowOf(host).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        idle();

        Intent toEditor = shadowOf(host).getNextStartedActivity();
        EditImageActivity editor = editor(toEditor);
        ClippingFrameImageView frame = editor.findViewById(R.id.edit_image_clipping_frame);
        View preview = editor.findViewById(R.id.edit_image_preview_image);
        // Grabs the frame 2 px inside its bottom right corner and pulls it 40 px up and left,
        // which shrinks it.
        drag(frame, frame.getWidth() - 2, frame.getHeight() - 2, -40, -40);
        // Grabs the frame near its top left corner and moves it far past the preview; the next two
        // asserts show it stops flush with the preview's right and bottom edges.
        drag(frame, 5, 5, 1000, 1000);
        assertEquals(preview.getWidth(), frame.getRight());
        assertEquals(preview.getHeight(), frame.getBottom());
        // Scales the frame's on-screen width to pixels of the 600 px wide photo. For example, a
        // 300 px preview with a 200 px frame gives 200 * 600 / 300 = 400 px; integer division and
        // scaling allow the 2 px tolerance checked below.
        int expectedWidth = frame.getWidth() * 600 / preview.getWidth();
        click(editor.findViewById(R.id.edit_image_clip_btn));
        View accomplish = editor.findViewById(R.id.edit_image_accomplish_btn);
        // The accomplish button only counts as ready once it is visible after the clip.
        assertEquals(View.VISIBLE, accomplish.getVisibility());
        click(accomplish);
        Intent edited = shadowOf(editor).getResultIntent();
        File clipped = new File(edited(editor).get(0).getClippedPath());
        BufferedImage cropped = ImageIO.read(clipped);
        assertTrue(Math.abs(cropped.getWidth() - expectedWidth) <= 2);
        // However the frame was resized, the clip keeps a 4:3 ratio within 0.02.
        assertEquals(4f / 3, (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
        shadowOf(host).receiveResult(toEditor, shadowOf(editor).getResultCode(), edited);
        idle();
        // The host's entering_rec now lists the one clipped photo.
        assertEquals(1, ((RecyclerView) form.findViewById(R.id.entering_rec)).getAdapter().getItemCount());
        return clipped;
    }

    /** The editor as it opens: the photo decoded at the size of its view, under the crop frame. */
    private EditImageActivity editor(Intent intent) {
        // The window focus change is sent by hand. The wait then holds until the clip button is
        // clickable, which the tests take as the sign that the photo is decoded and under the
        // frame.
        EditImageActivity editor = start(EditImageActivity.class, intent);
        editor.onWindowFocusChanged(true);
        waitUntil("the photo under its crop frame", () -> editor.findViewById(R.id.edit_image_clip_btn).isClickable());
        return editor;
    }

    private static List<ImageEntity> edited(EditImageActivity editor) {
        // The editor returns its photos as a serializable list under "edited_image_list"; each
        // entry's clipped path points to the cropped file.
        return (List<ImageEntity>) shadowOf(editor).getResultIntent().getSerializableExtra("edited_image_list");
    }

    private JSONArray postsOfCircle(int tpid) {
        // Fetches page 0 of the posts the server lists for circle tpid, from data.tiez.
        return call("Lists/getListData", "tpId", tpid + "", "page", "0").getJSONObject("data").getJSONArray("tiez");
    }

    private JSONArray ats(int uid) {
        // Fetches page 0 of the at-me entries for uid from data; "isread" is passed as "2".
        return call("Message/getAtMeList", "aid", uid + "", "isread", "2", "page", "0").getJSONArray("data");
    }

    private byte[] uploaded(String name) throws Exception {
        // Reads the stored upload straight from the local test server; Proxy.NO_PROXY keeps any
        // system proxy out of the loopback request.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/public/static/Uploads/" + name)
                .openConnection(Proxy.NO_PROXY).getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * setText runs the EditText's input filters as typing would, which the empty-title test relies
     * on.
     */
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void postTabPostsACroppedPhotoWithAnAtFriendToThePickedCircle() throws Exception {
        // ann follows bob and cat, so her friend list has two rows. park.png is written last, so
        // it is the album's newest photo.
        int ann = newUser("ann");
        int bob = newUser("bob");
        int cat = newUser("cat");
        photo("Pictures", "old.png", 100, 100);
        photo("DCIM/Camera", "park.png", 600, 300);
        call("Guanz/addGuanz", "gaid", ann + "", "bgaid", bob + "");
        call("Guanz/addGuanz", "gaid", ann + "", "bgaid", cat + "");
        signIn(ann);
        MainActivity main = start(MainActivity.class);
        // The post tab is fragment 2 of MainActivity.
        View form = main.getSupportFragmentManager().getFragments().get(2).getView();
        ListView friends = form.findViewById(R.id.friends_lv);
        waitUntil("the circles and the people ann follows", () -> friends.getAdapter().getCount() == 2);
        // The current first friend item is kept so the wait below can tell when the adapter holds
        // a new list.
        Object loaded = friends.getAdapter().getItem(0);
        // Taps the third tab in the strip. Selecting the post tab makes it load its data again,
        // and a fresh item object at row 0 marks that reload.
        click(((ViewGroup) ((TabLayout) main.findViewById(R.id.main_tabs)).getChildAt(0)).getChildAt(2));
        waitUntil("the tab's reload", () -> friends.getAdapter().getItem(0) != loaded);
        assertEquals("孕育", text(form, R.id.select_quan));

        // Circle positions map to tpId position + 1: position 2 (看世界) is tpId 3 here, position 1
        // (养萌娃) is tpId 2 and the default 孕育 is tpId 1 elsewhere.
        pickCircle(form, 2);
        assertEquals("看世界", text(form, R.id.select_quan));
        type(form, R.id.quan_title_et, "周末去哪\uD83D\uDE00");
        type(form, R.id.quan_content, "公园\u2600野餐\uD83C\uDF33好");
        checkFriend(form, "bob");
        File clipped = addPhoto(main, form);

        click(form.findViewById(R.id.submit_tv));
        waitUntil("the new post in 看世界", () -> postsOfCircle(3).size() == 1);
        JSONObject post = postsOfCircle(3).getJSONObject(0);
        // The escaped characters in the typed title and content are gone in the stored post; only
        // the Chinese text is kept.
        assertEquals("周末去哪", post.getString("title"));
        assertEquals("公园野餐好", post.getString("content"));
        assertEquals(ann, post.getIntValue("aid"));
        // The uploaded file is byte-for-byte the clipped file, so it is sent without being
        // re-encoded.
        assertTrue(Arrays.equals(Files.readAllBytes(clipped.toPath()), uploaded(post.getString("img"))));
        // The same post is also the first in ann's own list (isMyAdd).
        assertEquals(post.getIntValue("tid"), call("Lists/getListData", "aid", ann + "", "isMyAdd", "true", "page", "0")
                .getJSONObject("data").getJSONArray("tiez").getJSONObject(0).getIntValue("tid"));
        // Only the ticked friend gets an at entry: bob one, cat none.
        assertEquals(1, ats(bob).size());
        assertEquals("周末去哪", ats(bob).getJSONObject(0).getString("title"));
        assertEquals(0, ats(cat).size());

        // the tab, still shown, reloads: the first circle again and no one ticked
        settle();
        // After a post the tab resets to the first circle and unticks every friend.
        assertEquals("孕育", text(form, R.id.select_quan));
        for (int i = 0; i < friends.getAdapter().getCount(); i++) {
            assertFalse(((CheckBox) friends.getAdapter().getView(i, null, friends).findViewById(R.id.item_cb)).isChecked());
        }
    }

    @Test
    public void anEmptyTitleOrContentIsRefusedWithItsMessage() {
        signIn(newUser("ann"));
        View form = start(MainActivity.class).getSupportFragmentManager().getFragments().get(2).getView();
        waitUntil("the circles", () -> text(form, R.id.select_quan).equals("孕育"));
        // The input filter removes every one of these escaped characters, so the title field stays
        // empty and the toast is the empty-title one.
        type(form, R.id.quan_title_et, "\uD83D\uDE00\u2764\uFE0F");
        assertEquals("", text(form, R.id.quan_title_et));
        type(form, R.id.quan_content, "内容");
        click(form.findViewById(R.id.submit_tv));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(form, R.id.quan_title_et, "标题");
        type(form, R.id.quan_content, "");
        click(form.findViewById(R.id.submit_tv));
        assertEquals("请输入贴子内容", ShadowToast.getTextOfLatestToast());
        type(form, R.id.quan_content, "内容");
        click(form.findViewById(R.id.submit_tv));
        waitUntil("the one post", () -> postsOfCircle(1).size() == 1);
        // tpId 0 also returns exactly this one post.
        assertEquals(1, postsOfCircle(0).size());
    }

    @Test
    public void anUploadAnsweredAfterThePostTabIsGoneIsDropped() throws Exception {
        signIn(newUser("ann"));
        File png = new File(Environment.getExternalStorageDirectory(), "cake.png");
        ImageIO.write(new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // A controller is kept so the activity can be taken through pause, stop and destroy by
        // hand.
        org.robolectric.android.controller.ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        android.support.v4.app.Fragment tab = launcher.get().getSupportFragmentManager().getFragments().get(2);
        View form = tab.getView();
        waitUntil("the circles", () -> text(form, R.id.select_quan).equals("孕育"));
        settle();
        // the upload is held until the test lets it run
        List<Runnable> uploads = new ArrayList<>();
        // Swaps the tab's httpClient for one whose dispatcher executor only queues the call it is
        // given. An enqueued request therefore waits in uploads until the test runs it.
        org.robolectric.util.ReflectionHelpers.setField(tab, "httpClient", new okhttp3.OkHttpClient.Builder().dispatcher(
                new okhttp3.Dispatcher(new java.util.concurrent.ThreadPoolExecutor(1, 1, 0, java.util.concurrent.TimeUnit.SECONDS,
                        new java.util.concurrent.LinkedBlockingQueue<>()) {
                    @Override
                    public void execute(Runnable upload) {
                        uploads.add(upload);
                    }
                })).build());
        // The photo is put straight into selectedImages, skipping the album and the editor.
        ImageEntity photo = new ImageEntity();
        photo.setClippedPath(png.getPath());
        ((List<ImageEntity>) org.robolectric.util.ReflectionHelpers.getField(tab, "selectedImages")).add(photo);
        type(form, R.id.quan_title_et, "标题");
        type(form, R.id.quan_content, "内容");
        click(form.findViewById(R.id.submit_tv));
        launcher.pause().stop().destroy(); // the user leaves while the photo uploads
        // Running the upload after the tab is destroyed lets its response handler run with no live
        // view. The test passes if run() throws nothing.
        uploads.get(0).run(); // then the server's answer arrives: no crash on the upload's thread
    }

    @Test
    public void releaseScreenPostsAPhotoAndReloadsWithPoints() throws Exception {
        int ann = newUser("ann");
        int bob = newUser("bob");
        call("Guanz/addGuanz", "gaid", ann + "", "bgaid", bob + "");
        photo("DCIM/Camera", "cake.png", 600, 300);
        signIn(ann);
        ReleaseQuanActivity screen = start(ReleaseQuanActivity.class);
        View form = screen.findViewById(android.R.id.content);
        // On opening, the friend list has bob's row and ann's score reaches 2.
        waitUntil("the circles, the people ann follows and the opening points",
                () -> ((ListView) form.findViewById(R.id.friends_lv)).getAdapter().getCount() == 1 && score(ann) == 2);
        pickCircle(form, 1);
        type(form, R.id.quan_title_et, "生日蛋糕");
        type(form, R.id.quan_content, "自己做的");
        checkFriend(form, "bob");
        File clipped = addPhoto(screen, form);
        click(form.findViewById(R.id.submit_tv));
        // The toast comes right on submit, before the upload finishes.
        assertEquals("发布成功，开始上传图片", ShadowToast.getTextOfLatestToast());
        // The post lands in tpId 2, and the reload afterwards raises ann's score from 2 to 4.
        waitUntil("the post in 养萌娃 and the points of the reload", () -> postsOfCircle(2).size() == 1 && score(ann) == 4);
        JSONObject post = postsOfCircle(2).getJSONObject(0);
        assertEquals("生日蛋糕", post.getString("title"));
        assertTrue(Arrays.equals(Files.readAllBytes(clipped.toPath()), uploaded(post.getString("img"))));
        assertEquals(1, ats(bob).size());
    }

    @Test
    public void releaseScreenWithoutCirclesOrUploadPostsNothingAndSaysSo() throws Exception {
        int ann = newUser("ann");
        photo("DCIM/Camera", "cake.png", 600, 300);
        signIn(ann);
        // offline(true) stops the circles from loading, so no circle is chosen and submit is
        // refused with 请选择圈子 before anything is sent.
        offline(true); // the circles never load
        View noCircles = start(ReleaseQuanActivity.class).findViewById(android.R.id.content);
        settle();
        type(noCircles, R.id.quan_title_et, "生日蛋糕");
        click(noCircles.findViewById(R.id.submit_tv));
        assertEquals("请选择圈子", ShadowToast.getTextOfLatestToast());
        offline(false);
        ReleaseQuanActivity screen = start(ReleaseQuanActivity.class);
        View form = screen.findViewById(android.R.id.content);
        waitUntil("the circles", () -> !text(form, R.id.select_quan).isEmpty());
        addPhoto(screen, form);
        settle();
        // With the server stopped after the photo is added, the upload fails and the post is not
        // created; the toast says so.
        server.stop(); // the upload fails
        click(form.findViewById(R.id.submit_tv));
        waitUntil("the failed upload told", () -> "图片上传失败，帖子未发布".equals(ShadowToast.getTextOfLatestToast()));
    }

    private int score(int uid) {
        // Reads the score field of the member's data.
        return call("Account/getMemberInfo", "id", uid + "").getJSONObject("data").getIntValue("score");
    }

    @Test
    public void albumFoldersTheOnePhotoLimitAndTheEditorsDefaultCrop() throws Exception {
        // Three photos in two folders: mid.png (300x600) and then new.png (600x300) in
        // DCIM/Camera, so new.png is newest.
        photo("Pictures/Old", "old.png", 100, 100);
        photo("DCIM/Camera", "mid.png", 300, 600);
        photo("DCIM/Camera", "new.png", 600, 300);
        // "demand" is the pick limit, shown as the denominator in 完成(n/1).
        CustomAlbumActivity album = start(CustomAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomAlbumActivity.class).putExtra("demand", 1));
        View page = album.findViewById(android.R.id.content);
        RecyclerView grid = album.findViewById(R.id.custom_album_rec);
        assertEquals("3张", text(page, R.id.custom_album_quantity));

        // The folder picker is a popup window; its rows are scanned for DCIM/Camera, which narrows
        // the grid to that folder's two photos.
        click(album.findViewById(R.id.custom_album_index_layout));
        RecyclerView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.album_popwindow_rec);
        for (int i = 0; i < 3; i++) {
            View folder = row(folders, i);
            if ("DCIM/Camera".equals(text(folder, R.id.item_album_file))) {
                click(folder.findViewById(R.id.item_album_pop_layout));
            }
        }
        assertEquals("2张", text(page, R.id.custom_album_quantity));
        assertEquals("DCIM/Camera", text(page, R.id.custom_album_index));

        View newest = row(grid, 0);
        click(newest);
        // With the limit of one already reached, ticking a second cell is refused and the count
        // stays 1/1.
        click(row(grid, 1));
        assertEquals("完成(1/1)", text(page, R.id.custom_album_choice));
        click(newest);
        assertEquals("完成(0/1)", text(page, R.id.custom_album_choice));
        // Row 1 in the DCIM/Camera folder is mid.png, the older of the two.
        click(row(grid, 1));
        click(album.findViewById(R.id.custom_album_choice));
        List<ImageEntity> picked = (List<ImageEntity>) shadowOf(album).getResultIntent().getSerializableExtra("myEntities");
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).getPath().endsWith("mid.png"));

        EditImageActivity editor = editor(new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra("edited_image_list", new ArrayList<>(picked)).putExtra("edited_image_selected", 0));
        // Saving with the default frame clips mid.png at full width and 4:3: 300 wide and 300 * 3
        // / 4 = 225 high.
        click(find(editor.getWindow().getDecorView(), "保存"));
        waitUntil("the saved photos", editor::isFinishing);
        BufferedImage cropped = ImageIO.read(new File(edited(editor).get(0).getClippedPath()));
        assertEquals(300, cropped.getWidth());
        assertEquals(225, cropped.getHeight());
    }

    /** The screen asks for its permission; the user grants it and the system answers as it does. */
    private static void grantAsked(Activity screen, String permission) {
        // Checks that the screen asked for exactly this permission first, grants it, then delivers
        // the grant through onRequestPermissionsResult with the request's own code. The screen
        // must stay open afterwards.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void albumAfterTheStorageGrantTakesSeveralPhotosAndMarksOnlyTheShownFolder() throws Exception {
        photo("Pictures/Old", "old.png", 100, 100);
        photo("DCIM/Camera", "new.png", 600, 300);
        // With storage denied, the album asks for it when opened instead of loading.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CustomAlbumActivity album = start(CustomAlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomAlbumActivity.class).putExtra("demand", 5));
        grantAsked(album, Manifest.permission.READ_EXTERNAL_STORAGE);
        View page = album.findViewById(android.R.id.content);
        assertEquals("2张", text(page, R.id.custom_album_quantity));

        RecyclerView grid = album.findViewById(R.id.custom_album_rec);
        View newest = row(grid, 0);
        click(newest);
        click(row(grid, 1));
        // The limit of five lets two photos be ticked, 2/5; unticking one gives 1/5 and hides that
        // cell's item_custom_album_opt view.
        assertEquals("完成(2/5)", text(page, R.id.custom_album_choice));
        click(newest);
        assertEquals("完成(1/5)", text(page, R.id.custom_album_choice));
        assertEquals(View.GONE, newest.findViewById(R.id.item_custom_album_opt).getVisibility());

        // a cell's photo is decoded for a cell of the three-column grid, not for the whole screen width
        ImageView cell = row(grid, 0).findViewById(R.id.item_custom_album_img);
        // The wait ends once the cell shows new.png's 2:1 bitmap. A width under 600 means it was
        // decoded below full size for the cell.
        waitUntil("the newest photo in its cell", () -> cell.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 2 * ((BitmapDrawable) cell.getDrawable()).getBitmap().getHeight());
        assertTrue("decoded for a grid cell", ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() < 600);

        // a folder row reused for another folder loses the mark of the shown one (全部图片, row 0)
        click(album.findViewById(R.id.custom_album_index_layout));
        RecyclerView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.album_popwindow_rec);
        RecyclerView.Adapter adapter = folders.getAdapter();
        // Binding one holder to row 0 (全部图片, the folder shown) and then to row 1 checks that
        // rebinding clears the item_album_cur mark.
        RecyclerView.ViewHolder folder = adapter.createViewHolder(folders, 0);
        adapter.bindViewHolder(folder, 0);
        assertEquals(View.VISIBLE, folder.itemView.findViewById(R.id.item_album_cur).getVisibility());
        adapter.bindViewHolder(folder, 1);
        assertEquals(View.GONE, folder.itemView.findViewById(R.id.item_album_cur).getVisibility());
    }

    @Test
    public void editorOpensAfterTheCameraGrant() throws Exception {
        photo("DCIM/Camera", "new.png", 600, 300);
        ImageEntity photo = new ImageEntity();
        photo.setPath(new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/new.png").getPath());
        // With the camera denied, the editor asks for it before loading the photo. After the grant
        // it reaches the same ready state as editor().
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        EditImageActivity editor = start(EditImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), EditImageActivity.class)
                .putExtra("edited_image_list", new ArrayList<>(Arrays.asList(photo))).putExtra("edited_image_selected", 0));
        grantAsked(editor, Manifest.permission.CAMERA);
        editor.onWindowFocusChanged(true);
        waitUntil("the photo under its crop frame", () -> editor.findViewById(R.id.edit_image_clip_btn).isClickable());
    }
}
