/*
 * Takes a barcode typed by hand, or digits from a speech recognizer, and routes it by length. A
 * 13- or 8-character entry opens ProductResultActivity directly. Any other non-empty entry is
 * wrapped in a BarCodeQueryRequest and queued on MainService as task 502 while a progress dialog
 * is shown. The reply arrives through onNetResult, which records the query in scan history and
 * then either opens SubmitResultActivity with the returned SubmitInfo or reports an error. The
 * activity is kept in MainService.activityMap from onCreate until onDestroy.
 */
package com.prinorix.qrnotes.capture;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.base.BaseDialog;
import com.prinorix.common.base.RequestBuilder;
import com.prinorix.common.base.NetResultListener;
import com.prinorix.common.base.ServiceAction;
import com.prinorix.common.base.ServiceRequest;
import com.prinorix.common.image.StringUtils;
import com.prinorix.common.provider.ScanAnnalClient;
import com.prinorix.common.provider.ScanRecord;
import com.prinorix.common.request.BarCodeQueryRequest;
import com.prinorix.common.request.SubmitInfo;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.main.MainService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 输入条码
 * 
 */
public class HandInputActivity extends BaseActivity implements
		OnClickListener, NetResultListener {
	/*
	 * 提交商品条码按钮
	 */
	private Button submitButton;
	private Button clearButton;
	private Button speechButton;
	/*
	 * 输入条码框
	 */
	private EditText inputField;
	private Button actionButton;
	private TextView titleView;
	private Button closeButton;
	private Context context;
	private static final String TAG = HandInputActivity.class.getSimpleName();
	/**
	 * Holds the SubmitInfo from the last successful reply; onNetResult fills in its area flag,
	 * state and link fields before passing it on as the "sd" extra.
	 */
	private SubmitInfo submitData;
	/*
	 * 进度条
	 */
	private BaseDialog progressDialog = null;
	/*
	 * 提交的条码
	 */
	private String inputCode;
	/*
	 * 简单保存最近的历史信息
	 */
	private ScanRecord historyRecord = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hand_input);
		// 获得上下文
		context = this;
		// 获取关闭按钮
		closeButton = (Button) findViewById(R.id.secondbutton1);
		// 获取标题
		titleView = (TextView) findViewById(R.id.second_header_view);
		// 获取功能按钮
		actionButton = (Button) findViewById(R.id.btn_history);
		// 获取输入条码输入框
		inputField = (EditText) findViewById(R.id.input_code);
		// 获取提交商品条码按钮
		submitButton = (Button) findViewById(R.id.query);
		clearButton = (Button) findViewById(R.id.clear);
		speechButton = (Button) findViewById(R.id.speech);
		titleView.setText(R.string.input_bar_title);
		// Counts the activities able to handle a speech recognition intent; the count is checked
		// just below.
		PackageManager pm = getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
				RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		// 语音按钮在两种情况下都隐藏
		if (activities.size() == 0) {
			speechButton.setVisibility(View.GONE);
		} else {
			speechButton.setVisibility(View.GONE);
		}
		// 初始化对话框
		progressDialog = new BaseDialog(HandInputActivity.this);
		// The dialog's key listener is a HandInputKeyListener bound to this activity. The dialog
		// is shown when a query is queued and is cancelled in every branch of onNetResult.
		progressDialog.setMessage(getText(
				R.string.submit_packtn_querying).toString());
		progressDialog.setOnKeyListener(new HandInputKeyListener(this));
		// 设置按钮点击监听
		actionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		speechButton.setOnClickListener(this);
		// The instance is put in the shared MainService.activityMap under SERVICE_AC_HANDINPUT;
		// onDestroy removes that entry again.
		MainService.activityMap.put(ServiceAction.SERVICE_AC_HANDINPUT, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (MainService.activityMap.containsKey(ServiceAction.SERVICE_AC_HANDINPUT)) {
			MainService.activityMap.remove(ServiceAction.SERVICE_AC_HANDINPUT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly and consumes the key, so the base handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.speech:
			try {
				// If code to run fails to execute, not available on that
				// device
				Intent intent = new Intent(
						"android.speech.action.RECOGNIZE_SPEECH");
				intent.putExtra("android.speech.extra.LANGUAGE_MODEL",
						"free_form");
				intent.putExtra("android.speech.extra.PROMPT",
						context.getString(R.string.hand_input_hint));
				// Request code 1234 is the one onActivityResult checks; with any other code the
				// recognized text would not reach the input field.
				startActivityForResult(intent, 1234);
			} catch (Exception e) {
				e.printStackTrace();
				// Start activity fails. Not supported
				String noSupStr = context.getString(R.string.hand_input_nlp_notsupport);
				showMessage(noSupStr);
			}
			break;
		case R.id.clear:
			inputField.setText("");
			break;
		case R.id.query:
			// The code is captured here so onNetResult records and forwards this text even if the
			// field is edited later.
			inputCode = inputField.getText().toString();
			// An empty field shows a prompt and returns before anything is queued or the shared
			// bitmap is cleared.
			if (inputField.getText().toString().equals("")) {
				showMessage(R.string.submit_nullpackage);
				return;
			}
			// Clearing the shared bitmap keeps a picture from an earlier scan out of the history
			// record that ProductResultActivity builds for this hand-typed code.
			AppSettings.getInstance().currentBitmap = null;
			// Lengths are checked on the raw text. "6901234567892" (13) and "12345670" (8) go
			// straight to ProductResultActivity, while "123456" (6) or a 14-character code goes to
			// the server query.
			if (13 != inputField.getText().toString().length()
					&& 8 != inputField.getText().toString().length()) {
				// 查询
				String address = AppSettings.getInstance().getLocation();
				// The address falls back in order: current location, then endLocation, then
				// defaultAddress. Each step is taken only when the previous value equals
				// "noaddress".
				if ("noaddress".equals(address)) {
					address = AppSettings.getInstance().endLocation;
					if ("noaddress".equals(address)) {
						// 使用备选地址
						address = AppSettings.getInstance().defaultAddress;
					}
				}
				Map<String, String> map = new HashMap();
				RequestBuilder searchRequest = new BarCodeQueryRequest(
						AppSettings.getInstance().getUserStateId(),
						inputCode, address, AppSettings.getInstance()
								.getMac(), AppSettings.getInstance().getImei(), "0",
						AppSettings.getInstance().loginName, AppSettings.getInstance().loginPassword,
						AppSettings.getInstance().qryReqType);
				AppLog.log(1, "GlobalVariables.getInstance().qryReqType: "+AppSettings.getInstance().qryReqType);
				AppLog.log(1, TAG + ", searchStr: "
						+ searchRequest.build());
				// The request XML travels under the "xml" key of the task map; build() is called
				// again here, after the log call above.
				map.put("xml", searchRequest.build());
				progressDialog.showAnimated();
				MainService.enqueueTask(new ServiceRequest(502, map));
			} else {
				Intent intent = new Intent();
				intent.putExtra("result", inputCode);
				// Both 8- and 13-character entries are passed on with the format "EAN_13".
				intent.putExtra("format", "EAN_13");
				intent.setClass(HandInputActivity.this,
						ProductResultActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.secondbutton1:
			finish();
			break;
		}
	}

	/**
	 * msgs[0] is an Integer status code: 1 carries a SubmitInfo in msgs[1], 0 is a failure, and
	 * any other code only closes the dialog. Every call first rebuilds historyRecord with no
	 * image, the typed code and the current time in yyyy-MM-dd HH:mm:ss form.
	 */
	@Override
	public final void onNetResult(Object... msgs) {
		// 记录查询历史
		historyRecord = new ScanRecord();
		historyRecord.setImage(null);
		historyRecord.setMessage(inputCode);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		historyRecord.setCreateTime(formatter.format(new java.util.Date()));
		switch ((Integer) msgs[0]) { // 消息代码
		case 1:
			Intent intent = new Intent();

			submitData = (SubmitInfo) msgs[1];
			// 处理地域标志
			String beyondAreas = "";
			// Only the area flags "0" and "1" are copied into beyondAreas; any other value,
			// including null, leaves it as the empty string.
			if ("0".equals(submitData.getAreaFlag())) {
				beyondAreas = "0";
			} else if ("1".equals(submitData.getAreaFlag())) {
				beyondAreas = "1";
			}
			AppLog.log(1, TAG + ", beyondareas: "
					+ beyondAreas);
			submitData.setBeyondAreas(beyondAreas);
			historyRecord.setType(submitData.getCategory());
			historyRecord.setMd5(submitData.getProductName());
			// The submission starts in its initial state. When the launching intent carries an
			// "oldsd" SubmitInfo, the state is set to "0" below instead.
			submitData.setState(submitData.getInitialState());

			// An earlier submission in "oldsd" links the new one to it by id and category.
			// Previous type "1" with new type "2" gives relation type "3", and previous "1" with
			// new "0" gives "1". Other pairs keep the relation type the reply set.
			if (getIntent().getSerializableExtra("oldsd") != null) {
				intent.putExtra("iswl", true);
				SubmitInfo oldSubmitInfo = (SubmitInfo) getIntent()
						.getSerializableExtra("oldsd");
				submitData.setLinkedId(oldSubmitInfo.getSubmitId());
				submitData.setState("0");
				submitData.setLinkedCategory(oldSubmitInfo.getCategory());

				if ("1".equals(oldSubmitInfo.getSubmitType())
						&& "2".equals(submitData.getSubmitType())) {
					submitData.setRelationType("3");
				}
				else if ("1".equals(oldSubmitInfo.getSubmitType())
						&& "0".equals(submitData.getSubmitType())) {
					submitData.setRelationType("1");
					intent.putExtra("iswl", true);
				}
			}
			// The history record is stored before the next screen starts; its type and name come
			// from the reply's category and product name.
			ScanAnnalClient.insertRecord(
					context.getApplicationContext(), historyRecord);
			intent.putExtra("sd", submitData);
			intent.putExtra("result", inputCode);
			intent.putExtra("format", context.getString(R.string.hand_input));
			intent.putExtra("input", true);
			intent.putExtra("sendReport", true);
			intent.setClass(HandInputActivity.this,
					SubmitResultActivity.class);
			startActivity(intent);
			// This screen is finished right after SubmitResultActivity is started, so Back from
			// there does not return to hand input.
			finish();
			progressDialog.cancel();
			break;
		case 0:
			progressDialog.cancel();
			// On failure there is no product name, so the MD5 of the typed code is used as the
			// record's name.
			historyRecord.setMd5(StringUtils.md5(inputCode));
			ScanAnnalClient.insertRecord(
					context.getApplicationContext(), historyRecord);
			showMessage(R.string.unknow_error);
			break;
		default:
			progressDialog.cancel();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only a successful result for request 1234 is handled. Every digit in the first
		// recognition result is concatenated, so "six nine 0 1 2" puts "012" in the field; the
		// full recognized text is shown in a toast.
		if (requestCode == 1234 && resultCode == RESULT_OK) {
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String resultString = results.get(0);
			String num = "";
			Pattern pattern = Pattern.compile("[0-9]");
			Matcher matcher = pattern.matcher(resultString);
			while (matcher.find()) {
				num = num + matcher.group();
			}
			inputField.setText("" == num ? "" : num);
			AppLog.log(1, TAG + ", resultString: "
					+ resultString);
			Toast.makeText(HandInputActivity.this, resultString,
					Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
