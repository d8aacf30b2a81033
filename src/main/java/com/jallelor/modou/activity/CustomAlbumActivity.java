/*
 * Image picker that lets the user choose up to a requested number of device images, browsed by
 * folder, and returns the chosen ImageEntity list to the caller. On M and later it first asks for
 * storage read permission; initData then reads the requested count and any preselected entities,
 * builds the grid, and loads images grouped by folder from HttpUtil.loadImageFolders. The grid
 * shows displayedImages, which the folder popup refills in place, and taps toggle entries in
 * selectedEntities while remainingCount tracks how many more may be picked. "完成" returns
 * selectedEntities with RESULT_OK under EXTRA_MY_ENTITIES.
 */
package com.jallelor.modou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jallelor.modou.R;
import com.jallelor.modou.adapter.AlbumAdapter;
import com.jallelor.modou.adapter.CustomAlbumAdapter;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.update.ActivityCollector.ActivityCloser;
import com.jallelor.modou.util.HttpUtil;
import com.jallelor.modou.view.ActivityClickListener;
import com.jallelor.modou.view.ImageEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CustomAlbumActivity extends BaseActivity implements View.OnClickListener, CustomAlbumAdapter.OnItemClickListener {
	public static final String EXTRA_DEMAND = "demand";
	// 创建数据源
	private ArrayList<String> albumNames = new ArrayList<>();// 文件夹名称列表
	private ArrayList<ImageEntity> allImages = new ArrayList<>();// 所有文件
	private ArrayList<ImageEntity> displayedImages = new ArrayList<>();// 当前显示的文件集合
	/**
	 * Folder name to its images, as returned by HttpUtil.loadImageFolders; loadAlbums removes its
	 * "temp" entry, so afterwards only folder entries remain.
	 */
	private HashMap<String, List<ImageEntity>> albumMap;// 文件分类的结果
	/**
	 * Filled only once, by refreshAlbums, with "全部图片" mapped to allImages plus every folder of
	 * albumMap.
	 */
	private HashMap<String, List<ImageEntity>> albumImages = new HashMap<>();//相册Folder列表。Key为名称；Value为对应名称下的文件。
	private List<String> albumTitles = new ArrayList<>();//相册名称列表。顺序与albumImages相同，且保证“全部图片”在第0位置
	/**
	 * Index into albumTitles of the album now shown; it is handed to AlbumAdapter each time the
	 * popup opens.
	 */
	private int currentAlbumIndex = 0;  //当前位于“所有图片”0，还是某一个Folder的位置

	// 创建控件UI
	private RecyclerView recyclerView;
	private CustomAlbumAdapter imageAdapter;// 图片选择列表Adapter
	private AlbumAdapter folderAdapter;// Folder数据列表

	public static final String EXTRA_MY_ENTITIES = "myEntities";
	private final List<ImageEntity> selectedEntities = new ArrayList<>();// 记录用户选中的文件
	private TextView returnView, choiceView;
	private RelativeLayout indexLayout;// 点击切换相册的button
	/**
	 * Always maxCount minus the number of selected entries, e.g. demand 9 with 2 preselected gives
	 * 7 and the button text "完成(2/9)".
	 */
	private int remainingCount = 0;// 还剩下多少选项可以选择
	private int maxCount = 0;// 期望选择的文件数量
	private TextView indexText;
	private TextView quantityText;

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without read permission on M and later, only the request is made; the layout and data
		// are built just in initData, which a grant then runs; a refusal finishes the activity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(CustomAlbumActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, ActivityCloser.PERMISSION_REQUEST_CODE);
			} else {
				initData();
			}
		} else {
			initData();
		}
	}
	/**
	 * 加载控件
	 */
	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.custom_album_rec);
		returnView = (TextView) findViewById(R.id.custom_album_return);
		choiceView = (TextView) findViewById(R.id.custom_album_choice);
		indexLayout = (RelativeLayout) findViewById(R.id.custom_album_index_layout);
		indexText = (TextView) findViewById(R.id.custom_album_index);
		quantityText = (TextView) findViewById(R.id.custom_album_quantity);
	}
	/**
	 * 初始化一些信息
	 */
	private void initData() {
		setContentView(R.layout.activity_customalbum);
		Intent intent = getIntent();//获取传入的期望数量
		// With no EXTRA_DEMAND extra, the picker allows a single image.
		remainingCount = intent.getIntExtra(EXTRA_DEMAND, 1);
		if (intent.hasExtra(EXTRA_MY_ENTITIES)) {// 判断是否传递了有效的list
			// The extra must hold a List of ImageEntity; the unchecked cast is not verified here.
			selectedEntities.addAll((List<ImageEntity>) intent.getSerializableExtra(EXTRA_MY_ENTITIES));
		}
		maxCount = remainingCount;
		// If more entities are passed in than the demand allows, this goes negative and
		// onItemClick then ignores every tap.
		remainingCount -= selectedEntities.size();
		// setupRecycler must run first, because loadAlbums uses choiceView, quantityText and
		// imageAdapter, which it assigns.
		setupRecycler();
		loadAlbums();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == ActivityCloser.PERMISSION_REQUEST_CODE) {
			// Only one permission is requested, so the first result decides.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(CustomAlbumActivity.this, "权限申请成功", Toast.LENGTH_SHORT).show();
				initData();
			} else {
				Toast.makeText(CustomAlbumActivity.this, "拒绝访问", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void loadAlbums() {
		choiceView.setText("完成(" + (maxCount - remainingCount) + "/" + maxCount + ")");// 初始化完成按钮的文字

		albumMap = HttpUtil.loadImageFolders(this);// 将文件分类放到一个HashMap中
		// The "temp" entry carries the complete image list; it is copied into allImages and then
		// removed so it is not listed as a folder.
		allImages.addAll(albumMap.get("temp"));// 放到allImages中
		albumMap.remove("temp");// 删掉temp这个键值对
		// Folder names follow HashMap iteration order, not any sorted order.
		Iterator<String> iterator = albumMap.keySet().iterator();// 遍历文件夹名称并放到albumNames中
		while (iterator.hasNext()) {
			albumNames.add(iterator.next());
		}
		displayedImages.addAll(allImages);// 默认显示所有图片
		quantityText.setText(displayedImages.size() + "张");
		// The adapter was built on displayedImages, so it is refilled in place and then notified
		// rather than given a new list.
		imageAdapter.notifyDataSetChanged();
	}

	private void setupRecycler() {
		DisplayMetrics display = new DisplayMetrics();// 定义DisplayMetrics 对象
		getWindowManager().getDefaultDisplay().getMetrics(display);// 取得窗口属性
		int width = display.widthPixels;// 取得窗口的宽度

		recyclerView = (RecyclerView) findViewById(R.id.custom_album_rec);
		returnView = (TextView) findViewById(R.id.custom_album_return);
		choiceView = (TextView) findViewById(R.id.custom_album_choice);
		indexLayout = (RelativeLayout) findViewById(R.id.custom_album_index_layout);
		indexText = (TextView) findViewById(R.id.custom_album_index);
		quantityText = (TextView) findViewById(R.id.custom_album_quantity);

		// The album switcher and "完成" go through ActivityClickListener, while "返回" calls onClick
		// directly; all three IDs are handled in onClick.
		indexLayout.setOnClickListener(new ActivityClickListener(this));
		returnView.setOnClickListener(this);
		choiceView.setOnClickListener(new ActivityClickListener(this));

		recyclerView.setHasFixedSize(true);// Recycler的大小不随内容变化
		recyclerView.setLayoutManager(new GridLayoutManager(CustomAlbumActivity.this, 3));// 每行三个Item
		imageAdapter = new CustomAlbumAdapter(displayedImages, this, width / 4, selectedEntities);// 给Recycler加上Adapter
		imageAdapter.setClickListener(this);// 设置监听器
		recyclerView.setAdapter(imageAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.custom_album_return :// 用户选择了“返回”按钮
				finish();
				break;
			case R.id.custom_album_choice :// 用户选择了“完成”按钮
				Intent intent = new Intent();
				intent.putExtra(EXTRA_MY_ENTITIES, (Serializable) selectedEntities);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.custom_album_index_layout :// 用户选择了切换文件夹
				showAlbumPopup(indexLayout);
				break;
			default :
				break;
		}
	}
	private void showAlbumPopup(View v) {
		View view = LayoutInflater.from(CustomAlbumActivity.this).inflate(R.layout.item_album_popwindow, null);
		// Full-screen and focusable, so the popup takes input until dismissed.
		final PopupWindow window = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		window.setTouchable(true);
		// Returning false does not consume touches, so they are dispatched to the popup's own
		// views as usual.
		window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			window.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_popupwindow, null));
		else {
			window.setBackgroundDrawable(getResources().getDrawable(R.drawable.album_popupwindow));
		}
		// The album lists must be filled before AlbumAdapter is built from them; after the first
		// popup this call changes nothing.
		refreshAlbums();
		RecyclerView albumRecycler = (RecyclerView) view.findViewById(R.id.album_popwindow_rec);// 直接获取view上控件的方法
		albumRecycler.setLayoutManager(new LinearLayoutManager(CustomAlbumActivity.this));// 设置该控件的布局管理器
		folderAdapter = new AlbumAdapter(this, albumImages, albumTitles, currentAlbumIndex);
		folderAdapter.setOnAlbumClickListener(new AlbumAdapter.OnAlbumClickListener() {
			@Override
			public void onAlbumClick(View view, int position) {
				displayedImages.clear();
				// The position indexes albumTitles, whose entry 0 is "全部图片" and maps to allImages;
				// the other titles are folder keys of albumImages.
				displayedImages.addAll(albumImages.get(albumTitles.get(position)));
				currentAlbumIndex = position;
				imageAdapter.notifyDataSetChanged();
				// The all-images entry shows its title as is; folder names go through
				// HttpUtil.shortenName.
				if (position == 0) {
					indexText.setText(albumTitles.get(position));
				} else {
					indexText.setText(HttpUtil.shortenName(albumTitles.get(position), 2));
				}
				quantityText.setText(displayedImages.size() + "张");
				window.dismiss();
			}
		});
		albumRecycler.setAdapter(folderAdapter);
		int[] position = new int[2];
		v.getLocationOnScreen(position);
		// The popup is placed at the album switcher's screen position, shifted up by the window's
		// configured height.
		window.showAtLocation(v, Gravity.NO_GRAVITY, position[0], position[1] - window.getHeight());
	}
	/**
	 * Guarded on an empty map, so the lists are built once; "全部图片" is kept at index 0, followed by
	 * the folder names in albumNames order.
	 */
	public void refreshAlbums() {
		if (albumImages.size() <= 0) {
			albumImages.put("全部图片", allImages);
			albumTitles.add("全部图片");
			albumImages.putAll(albumMap);
			albumTitles.addAll(albumNames);
		}
	}

	/**
	 * Toggles the tapped image and its check mark on the tapped item view. A selected image is
	 * always removed, while an unselected one is added only while remainingCount is above 0; e.g.
	 * with remainingCount 0, tapping a selected image frees a slot (remainingCount 1) and tapping
	 * an unselected one does nothing.
	 */
	@Override
	public void onItemClick(View view, int position) {
		if (remainingCount >= 0) {
			ImageView optView = (ImageView) view.findViewById(R.id.item_custom_album_opt);
			if (selectedEntities.contains(displayedImages.get(position))) {
				optView.setVisibility(View.GONE);
				selectedEntities.remove(displayedImages.get(position));
				remainingCount++;
				choiceView.setText("完成(" + (maxCount - remainingCount) + "/" + maxCount + ")");
			} else if (remainingCount != 0) {
				optView.setVisibility(View.VISIBLE);
				remainingCount--;
				choiceView.setText("完成(" + (maxCount - remainingCount) + "/" + maxCount + ")");
				selectedEntities.add(displayedImages.get(position));
			}
		}
	}
}
