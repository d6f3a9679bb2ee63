/*
 * Settings screen with two switches filled from AppSettings' warning and vibrate fields, the app
 * version, several clickable rows and two rows made visible only when AppLog.debug is true. Each
 * control gets its own small listener object holding this activity, so what a control does is
 * decided by that object rather than here. The back key finishes the screen.
 */
package com.prinorix.qrnotes.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.views.SlipButton;
import com.prinorix.qrnotes.R;

public class SettingActivity extends BaseActivity {
	
	Context context;
	
	private TextView titleView;
	private Button backButton;
	Button detailButton;
	
	private SlipButton firstSwitch;
	private LinearLayout firstRow;
	private SlipButton secondSwitch;
	private LinearLayout secondRow;
	private LinearLayout thirdRow;
	
	private LinearLayout debugRowFirst;
	private LinearLayout debugRowSecond;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题栏
		setContentView(R.layout.activity_preference);
		this.context = this;
		
		titleView = (TextView) findViewById(R.id.tv_actionbar_title);
		backButton = (Button) findViewById(R.id.btn_actionbar_close);
		detailButton = (Button) findViewById(R.id.btn_actionbar_action);
		
		firstSwitch = (SlipButton) findViewById(R.id.settings_scanit_toggle);
		secondSwitch = (SlipButton) findViewById(R.id.settings_vibrate_toggle);
		firstRow = (LinearLayout) findViewById(R.id.settings_scan_error);
		secondRow = (LinearLayout) findViewById(R.id.settings_about);
		thirdRow = (LinearLayout) findViewById(R.id.settings_share);
		debugRowFirst = (LinearLayout) findViewById(R.id.settings_zht);
		debugRowSecond = (LinearLayout) findViewById(R.id.settings_zht_release);
		
		// The debug rows are only made visible here and otherwise keep the layout's visibility,
		// though their click listeners below are attached either way.
		if (AppLog.debug) {
			debugRowFirst.setVisibility(View.VISIBLE);
			debugRowSecond.setVisibility(View.VISIBLE);
		}
		
		titleView.setText(R.string.settings_title);
		
		//toggle button
		boolean scanit = AppSettings.getInstance().warning;
		// The switches show the stored values at creation time; later changes go through the
		// toggle listeners set below.
		firstSwitch.setChecked(scanit);
		boolean vibrate = AppSettings.getInstance().vibrate;
		secondSwitch.setChecked(vibrate);
		
		TextView version = (TextView)findViewById(R.id.tv_version_number);
		// The version name fills the settings_version_number format string.
		version.setText(getString(R.string.settings_version_number, AppLog.versionName));

		LinearLayout bottomBar = (LinearLayout) findViewById(R.id.ll_bottom_bar);
		applyGravity(bottomBar);
		
		backButton.setOnClickListener(new SettingCloseListener(this));
		detailButton.setOnClickListener(new SettingDetailListener(this));
		firstSwitch.setOnToggleListener(new SettingWarningListener(this));
		secondSwitch.setOnToggleListener(new SettingVibrateListener(this));
		firstRow.setOnClickListener(new SettingFirstRowListener(this));
		secondRow.setOnClickListener(new SettingAboutListener(this));
		thirdRow.setOnClickListener(new SettingShareListener(this));
		
		debugRowFirst.setOnClickListener(new SettingLJBListener(this));
		debugRowSecond.setOnClickListener(new SettingZHTListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and reports the key as handled; every other key goes to the
		// base class, and its result is returned.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			finish();
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
