/*
 * Settings screen offering back, profile editing, password change and logout, each reached by
 * tapping a view in activity_config. onCreate inflates the layout, looks up the views, then
 * attaches click listeners, and onClick dispatches on the tapped view's ID. Every choice except
 * back opens another activity and finishes this one.
 */
package com.jallelor.modou.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jallelor.modou.R;
import com.jallelor.modou.base.BaseActivity;
import com.jallelor.modou.util.PrefsHelper;
import com.jallelor.modou.view.ActivityClickListener;

/**
 * 设置functionActivity，包含退出登录和个人资料设置
 */
public class ConfigActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ConfigActivity";

	// 上下文
	private Context context;

	// 点击退出登录button
	private Button quitButton;

	// 点击个人资料LL
	private LinearLayout personInfoLayout;

	// 点击修改密码LL
	private LinearLayout modifyPasswordLayout;

	// 点击关于有评LL
	private LinearLayout reviewLayout;

	// 后退imageview
	private ImageView backView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// The layout must be set before initViews, because findViewById returns null without it
		// and setListeners would then throw on the null views.
		setContentView(R.layout.activity_config);	

		// 加载Views
		initViews();
		
		// 设置Listeners
		setListeners();
	}

	/**
	 * 加载所有views
	 */
	private void initViews() {
		backView = (ImageView)findViewById(R.id.back_iv);
		quitButton = (Button)findViewById(R.id.quit_bt);
		personInfoLayout = (LinearLayout)findViewById(R.id.persion_info_ll);
		modifyPasswordLayout = (LinearLayout)findViewById(R.id.modify_pws_ll);
		reviewLayout = (LinearLayout)findViewById(R.id.review_ll);
	}
	
	/**
	 * 设置Listeners
	 */
	private void setListeners() {		
		// Each view gets its own ActivityClickListener built from this activity, which is itself a
		// View.OnClickListener; onClick below handles these same five view IDs.
		backView.setOnClickListener(new ActivityClickListener(this));		
		quitButton.setOnClickListener(new ActivityClickListener(this));	
		personInfoLayout.setOnClickListener(new ActivityClickListener(this));
		modifyPasswordLayout.setOnClickListener(new ActivityClickListener(this));
		reviewLayout.setOnClickListener(new ActivityClickListener(this));
	}

	/** 
	 * 控件点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 后退
		case R.id.back_iv :
			finish();
			break;
			
		// 开启修改档案Activity
		case R.id.persion_info_ll :
			// The settings screen is finished after launching, so Back from the profile screen
			// does not return here.
			startActivity(new Intent(this, ModifyPersonInfoActivity.class));
			finish();
			break;
			
		// 开启修改密码Activity
		case  R.id.modify_pws_ll :
			// Finishing before startActivity still launches the password screen, and this screen
			// is then not left on the back stack.
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			finish();
			startActivity(intent);
			break;
			
		// 退出登入
		case R.id.quit_bt :			
			// Logout overwrites the stored "uid" preference with an empty string, then shows the
			// login screen and closes settings.
			PrefsHelper.putString(this, "uid", "");
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;

		default :
			break;
		}

	}	
}
