/*
 * Lists saved scan records, filters them through a search box, and deletes either the checked
 * records or all of them on a background thread. Clicks land in onClick, which opens other
 * screens, changes the adapter's checked set, asks for confirmation or posts codes to the
 * SearchHandler in handler. That handler is the shared hub: code 500 starts location tracking, 1
 * refreshes the list after a delete or a typing pause, and 3 shows the share text. A popup panel
 * built in onCreate serves as the menu, and onDestroy undoes the receiver, the location scheduling
 * and the service that onCreate sets up.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.base.BaseDialog;
import com.prinorix.common.image.ImageLoader;
import com.prinorix.common.views.DialogBuilder;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.barcode.Capture2dBarcodeActivity;
import com.prinorix.qrnotes.capture.DecodeResultActivity;
import com.prinorix.qrnotes.main.LocaterService;
import com.prinorix.qrnotes.setting.SettingActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class QrNotesActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = QrNotesActivity.class
			.getSimpleName();

	/**
	 * 定义上下文
	 */
	Context context;

	/**
	 * Target of every filter call, both the first load in onCreate and SearchHandler's refilter.
	 */
	ListView listView;

	/**
	 * Set to null in onDestroy; SearchHandler's share branch checks for that null before use.
	 */
	AnnalCursorAdapter adapter;

	private TextView titleText;
	private Button decodeButton;
	private Button menuButton;
	private TextView scan2dText;

	private Button firstActionButton;
	private Button secondActionButton;
	private Button thirdActionButton;

	TextView countText;
	private Button deleteAllButton;

	private Button toggleSearchButton;
	private Button captureButton;
	private Button exportButton;

	/**
	 * Whether this field is shown serves as the search-mode flag for toggleSearchBar and the back
	 * key, and its text is the filter query.
	 */
	EditText searchInput;

	LinearLayout bottomBar;
	LinearLayout scanPanel;

	/**
	 * Shown by the two delete-confirm listeners and cancelled by SearchHandler code 1 once
	 * UpdateThread finishes, or earlier by any key press.
	 */
	BaseDialog progressDialog;

	/** 弹出窗体 */
	PopupWindow menuPopup;

	/**
	 * Holds the most recent delete thread; a second confirmation replaces the reference without
	 * waiting for the first thread.
	 */
	UpdateThread syncThread;

	/** 注册按钮刷新广播接收器 */
	private RefreshButtonsReceiver refreshReceiver = new RefreshButtonsReceiver(
			this);

	/**
	 * Shared by the search watcher, the delete thread, the location scheduling and onClick, so
	 * every message this screen uses goes through one SearchHandler on the main thread.
	 */
	Handler handler = new SearchHandler(this);

	TextWatcher searchWatcher = new SearchTextWatcher(this);

	/**
	 * 停止gps位置
	 */
	private void stopLocationService(boolean cancelMessage) {
		// The stop broadcast always goes out; with cancelMessage false, message 500 is queued
		// 300000 ms (five minutes) later so tracking restarts, while true only stops.
		sendBroadcast(new Intent("gps_location_stop"));
		if (!cancelMessage) {
			Message msg = handler.obtainMessage(500);
			handler.sendMessageDelayed(msg, 300000L);
		}
	}

	/**
	 * 打开二维码记录界面
	 */
	private void openDecodeResult() {
		Intent intent = new Intent();
		intent.putExtra("decode_result_type", 1);
		intent.setClass(context, DecodeResultActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 显示/隐藏搜索框
	 */
	private void toggleSearchBar() {
		// isShown is also false when a parent is hidden, not only when the field itself is GONE.
		if (searchInput.isShown()) {
			// Hiding and then clearing the field makes SearchTextWatcher post message 1, so the
			// unfiltered list returns about 500 ms later.
			searchInput.setVisibility(View.GONE);
			// 清空搜索框中的文字
			searchInput.setText("");
			titleText.setVisibility(View.VISIBLE);
			toggleSearchButton.setText(R.string.qrnotes_search);
		} else {
			titleText.setVisibility(View.GONE);
			toggleSearchButton.setText(R.string.qrnotes_back);
			searchInput.setVisibility(View.VISIBLE);
			searchInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);// 强制显示键盘
		}
	}

	@Override
	protected final void onIntentReceived(final Intent intent) {
		// Only the location-change action is acted on: once a new location is reported, tracking
		// stops and stopLocationService(false) schedules the next start in five minutes.
		if ((intent != null)
				&& intent.getAction().equals(
						"com.baseactivity.locationchange.action")) {
			AppLog.log(1, "update address from gps: "
					+ AppSettings.getInstance().getLocation());

			// cancel location service
			this.stopLocationService(false);
		}
	}

	/**
	 * 实现视图响应方法
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.menu_button:// 菜单
			// onMenuOpened shows the popup only when it is not already showing, so repeated taps
			// do not stack it.
			this.onMenuOpened(0, null);
			break;
		case R.id.status_screen_button:
			toggleSearchBar();
			break;
		case R.id.new_scan_text: // 直接扫二维码
		case R.id.capture_button:
			intent = new Intent();
			intent.setClass(context, Capture2dBarcodeActivity.class);
			startActivity(intent);
			break;
		// These three buttons only change the adapter's checked set, which StartSyncListener later
		// reads when a delete is confirmed.
		case R.id.refresh_button:
			adapter.toggleSelection();
			break;
		case R.id.action_select_all:
			adapter.selectAll();
			break;
		case R.id.action_select_none:
			adapter.clearSelection();
			break;
		case R.id.decode_button:
			openDecodeResult();
			break;
		case R.id.export_button:
			// The export prompt appears only when the list has rows; confirming hands every id to
			// UpdateThread through ResyncListener.
			boolean hasData = (adapter.getCount() > 0);
			if (hasData) {
				new DialogBuilder(context)
						.setTitle(R.string.qrnotes_update_hint_title)
						.setMessage(R.string.qrnotes_update_hint)
						.setPositiveButton(R.string.common_button_ok,
								new ResyncListener(this))
						.setNegativeButton(R.string.common_button_cancel,
								new CancelDialogListener(this)).create()
						.show();
			}
			break;

		case R.id.delete_button:
			// Unlike export, this prompt shows even with an empty list; confirming deletes only
			// the checked ids through StartSyncListener.
			new DialogBuilder(context)
					.setTitle(R.string.qrnotes_delete_hint_title)
					.setMessage(R.string.qrnotes_upload_hint)
					.setPositiveButton(R.string.common_button_ok,
							new StartSyncListener(this))
					.setNegativeButton(R.string.common_button_cancel,
							new CloseDialogListener(this)).create().show();
			break;
		case R.id.share_button:
			Message message = null;
			message = new Message();
			// Code 3 makes SearchHandler build the share text, or show a notice when there are no
			// records.
			message.what = 3;
			handler.sendMessage(message);
			// The posted message runs on a later loop pass, so the popup is already closed when
			// the share dialog opens.
			menuPopup.dismiss();
			break;
		case R.id.debug_button:
			message = new Message();
			message.what = 2;
			handler.sendMessage(message);
			menuPopup.dismiss();
			break;
		case R.id.btn_settings:
			intent = new Intent();
			intent.setClass(context, SettingActivity.class);
			startActivity(intent);
			menuPopup.dismiss();
			break;
		case R.id.btn_decode_result:
			openDecodeResult();
			menuPopup.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 创建时执行的方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 父类创建方法实例化
		super.onCreate(savedInstanceState);

		// 自定义标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to come before setContentView, because the platform rejects
		// feature requests once content is set.
		setContentView(R.layout.qrnotes_activity);

		// 初始化
		context = this;

		// 友盟自动更新设置只有wifi网络下提示升级更新
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		if (AppLog.debug) {
			// debug content
			MobclickAgent.onError(getApplicationContext());
		}

		UmengUpdateAgent.update(context);

		IntentFilter filter = new IntentFilter(
				"scanannal_refresh_buttons");
		// Registered here and unregistered in onDestroy; these two calls must stay paired, since
		// unregistering a receiver that was never registered throws.
		registerReceiver(refreshReceiver, filter);
		
		// Starting the service does not begin tracking; the gps_location_start broadcast comes
		// later from SearchHandler code 500.
		startService(new Intent(context, LocaterService.class));

		// 初始化标题
		Button leftButton = (Button) findViewById(R.id.left_button);
		leftButton.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.qrnotes_title);

		searchInput = (EditText) findViewById(R.id.search_input);

		decodeButton = (Button) findViewById(R.id.decode_button);
		decodeButton.setVisibility(View.VISIBLE);
		menuButton = (Button) findViewById(R.id.menu_button);
		menuButton.setText(R.string.menu_button);
		menuButton.setVisibility(View.VISIBLE);

		listView = (ListView) findViewById(R.id.list_view);
		scan2dText = (TextView) findViewById(R.id.new_scan_text);
		scanPanel = (LinearLayout) findViewById(R.id.scan_panel);

		deleteAllButton = (Button) findViewById(R.id.delete_button);
		countText = (TextView) findViewById(R.id.selected_count);
		thirdActionButton = (Button) findViewById(R.id.action_select_none);
		secondActionButton = (Button) findViewById(R.id.action_select_all);
		firstActionButton = (Button) findViewById(R.id.refresh_button);

		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		toggleSearchButton = (Button) findViewById(R.id.status_screen_button);
		captureButton = (Button) findViewById(R.id.capture_button);
		exportButton = (Button) findViewById(R.id.export_button);

		scanPanel.setVisibility(View.GONE);
		bottomBar.setVisibility(View.VISIBLE);

		adapter = new AnnalCursorAdapter(context);
		listView.setAdapter(adapter);
		LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);

		progressDialog = new BaseDialog(context);
		progressDialog.setMessage(context
				.getString(R.string.common_hint_waiting));
		// Any key on the progress dialog cancels it, back included; the delete thread keeps
		// running and still posts code 1 when done.
		progressDialog.setOnKeyListener(new DialogCancelKeyListener(this));

		// 用以响应菜单键
		decodeButton.setOnClickListener(this);
		menuButton.setOnClickListener(this);

		scan2dText.setOnClickListener(this);
		firstActionButton.setOnClickListener(this);
		secondActionButton.setOnClickListener(this);
		thirdActionButton.setOnClickListener(this);

		deleteAllButton.setOnClickListener(this);
		toggleSearchButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		exportButton.setOnClickListener(this);
		searchInput.addTextChangedListener(searchWatcher);

		// popup window
		final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.qrnotes_popup_panel, null);
		// The window returned here is the one that onMenuOpened shows and that the key and touch
		// listeners and onClick dismiss.
		menuPopup = this.createPopup(layout);

		// Focusable in touch mode so the panel can take focus and its key listener sees the menu
		// key.
		layout.setFocusableInTouchMode(true);
		layout.setOnKeyListener(new MenuKeyListener(this));
		layout.setOnTouchListener(new PopupTouchDismissListener(this));

		LinearLayout item = (LinearLayout) layout
				.findViewById(R.id.btn_decode_result);
		item.setOnClickListener(this);

		item = (LinearLayout) layout.findViewById(R.id.btn_settings);
		item.setOnClickListener(this);

		item = (LinearLayout) layout.findViewById(R.id.share_button);
		item.setOnClickListener(this);

		item = (LinearLayout) layout.findViewById(R.id.debug_button);
		item.setOnClickListener(this);
		// The debug entry stays hidden unless AppLog.debug is set.
		if (!AppLog.debug) {
			item.setVisibility(View.GONE);
		}

		item = (LinearLayout) layout.findViewById(R.id.btn_exit);
		item.setOnClickListener(new PopupDismissListener(this));

		// ***** 初始化配置数据 ***** //
		SharedPreferences sp = getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Missing keys fall back to defaults: warning and vibrate true and endLocation noaddress,
		// while interval is set to 15 whatever is stored.
		AppSettings.getInstance().warning = sp.getBoolean("warning", true);
		AppSettings.getInstance().vibrate = sp.getBoolean("vibrate", true);
		AppSettings.getInstance().interval = "15";
		AppSettings.getInstance().endLocation = sp.getString("endLocation",
				"noaddress");
		// ***** 初始化配置数据 ***** //

		// 更新版本名称和版本号
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo;
		// Version and screen metrics share one try block, so a failed package lookup leaves all of
		// these AppLog fields unset.
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			AppLog.versionName = packInfo.versionName;
			AppLog.versionCode = packInfo.versionCode;

			AppLog.density = getResources().getDisplayMetrics().density;
			AppLog.screenWidth = getResources().getDisplayMetrics().widthPixels;
			AppLog.screenHeight = getResources().getDisplayMetrics().heightPixels;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 记录变动
		adapter.getFilter().filter("", listView);

		// 延迟启动定位服务
		Message message = handler.obtainMessage(500);
		// After the empty-query filter loads the full list, the first location start waits 1000
		// ms; if there is no network then, SearchHandler retries every 60000 ms.
		handler.sendMessageDelayed(message, 1000);
	}

	/**
	 * 销毁时执行的方法
	 */
	@Override
	public void onDestroy() {
		// 父类销毁方法
		super.onDestroy();

		unregisterReceiver(refreshReceiver);
		// a location start still queued would run after the screen is gone
		handler.removeMessages(500);

		// Teardown order: the adapter is detached and dropped, then stopLocationService(true)
		// broadcasts the stop without queuing another 500, then the service and the image cache
		// are released.
		listView.setAdapter(null);
		adapter = null;

		// 关闭定位服务
		stopLocationService(true);
		// 停止本地定位服务
		stopService(new Intent(this, LocaterService.class));

		ImageLoader.clear();
	}

	/**
	 * 执行系统按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the search bar first and finishes the activity only when the bar is already
		// hidden, and menu closes a showing popup. Both count as handled; any other key goes to
		// the base class.
		boolean isEvent = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键：搜索框显示时先关闭搜索框
			if (searchInput.isShown()) {
				toggleSearchBar();
			} else {
				this.finish();
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && menuPopup.isShowing()) {
			menuPopup.dismiss();
		} else {
			isEvent = super.onKeyDown(keyCode, event);
		}
		return isEvent;
	}

	/**
	 * 点击菜单键事件
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Failures while animating or showing are logged and swallowed; the popup sits at the
		// bottom of main_chat_layout.
		try {
			if (menuPopup != null && !menuPopup.isShowing()) {
				// 播放弹出动画
				Animation animation = AnimationUtils.loadAnimation(context,
						R.anim.slide_in_up);
				menuPopup.getContentView().startAnimation(animation);
				menuPopup.showAtLocation((View) this
						.findViewById(R.id.main_chat_layout), Gravity.BOTTOM,
						0, 0);
			}
		} catch (Exception e) {
			AppLog.log(1, "onMenuOpened error: " + e.toString());
		}
		return false;// 不显示系统的menu
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
