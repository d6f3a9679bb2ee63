/*
 * Shows the picture chosen in SelectImageActivity, decodes it on an ImgDecodeThread, and lets the
 * user confirm a numeric result or pick another image. The picture arrives through
 * AppSettings.currentBitmap when the intent has "tagslect". A decoded text already present in the
 * "result" extra fills the result view and enables confirm. The MultiFormatReader and its hints
 * are static and replaced on each onCreate. Confirming forwards the code, format and "spic" bytes
 * to DecodeResultActivity.
 */
package com.prinorix.qrnotes.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.qrnotes.R;

import java.util.Hashtable;
import java.util.regex.Pattern;

public class ImgDecodeAcitvity extends BaseActivity implements OnClickListener {
	static final String TAG = ImgDecodeAcitvity.class.getSimpleName();

	Context context;
	private Button closeButton, actionButton;

	Handler uiHandler = new ImgDecodeHandler(this);

	/**
	 * 处理图片的线程
	 */
	private ImgDecodeThread decodeThread;

	/** 图片解码参数 */
	private static Hashtable decodeHints;

	/**
	 * Created and given the ISO-8859-1 character-set hint in onCreate. Because it is static, a
	 * second instance of this activity replaces the reader the first one set up.
	 */
	static MultiFormatReader decodeReader;

	TextView statusView; // 扫描器状态提示
	TextView resultView; // 条形码结果显示

	private ProgressBar progressBar; // 进度条
	private ImageView imageView;
	Button confirmButton; // 确认按钮
	Button selectButton; // 重新选择条形码按钮
	private TextView titleView;

	Bitmap bitmap; // 解码的图片
	private String resultText; // 解码结果
	private String format; // 编码格式

	/**
	 * Set when a decode thread is started in onCreate and cleared by stopDecoding.
	 */
	boolean decoding = false;

	Result decodeResult;
	byte[] imageData;

	/**
	 * 判断字符串是否全部为数字
	 */
	static boolean isNumeric(String s) {
		// Requires at least one digit and nothing else: "0123" passes, while "" and "12a" fail.
		return Pattern.compile("^[\\d]{1,}$").matcher(s).matches();
	}

	/**
	 * The decode has ended without a result: the decoding progress bar goes away.
	 */
	final void stopDecoding() {
		// Clearing the flag and hiding the bar are the only changes here; the buttons keep
		// whatever state they already had.
		decoding = false;
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_decode);
		context = this;
		// 初始化解码引擎
		decodeHints = new Hashtable(3);
		decodeHints.put(DecodeHintType.CHARACTER_SET, "ISO-8859-1");
		decodeReader = new MultiFormatReader();
		decodeReader.setHints(decodeHints);
		// 获取关闭按钮
		closeButton = (Button) findViewById(R.id.secondbutton1);
		// 获取标题
		titleView = (TextView) findViewById(R.id.second_header_view);
		// 获取功能扭
		actionButton = (Button) findViewById(R.id.btn_history);

		confirmButton = (Button) findViewById(R.id.confirm_btn);
		selectButton = (Button) findViewById(R.id.reselect_btn);

		imageView = (ImageView) findViewById(R.id.progress_view);
		statusView = (TextView) findViewById(R.id.status_view);
		progressBar = (ProgressBar) findViewById(R.id.cjw_progress);
		resultView = (TextView) findViewById(R.id.bar_result);

		titleView.setText(R.string.image_decode_title);
		// Confirm starts disabled and gray; only the "result" branch below enables it and turns it
		// red.
		confirmButton.setEnabled(false);
		confirmButton.setBackgroundResource(R.drawable.general_btn_dgray_bg);
		confirmButton.setTextColor(getResources().getColor(
				R.color.general_text_gray));

		Intent intent = getIntent();
		progressBar.setVisibility(View.GONE);
		boolean tagslect = intent.getBooleanExtra("tagslect", false);
		if (tagslect) {
			// 如果图片没被回收，就要回收它
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			// This is the bitmap SelectImageActivity stored. It is null when loading the picked
			// image failed there, and then only reselect is offered.
			bitmap = AppSettings.getInstance().currentBitmap;
			// 如果获取图片失败，允许重新选择
			if (bitmap == null) {
				selectButton.setEnabled(true);
			} else if (savedInstance == null
					|| savedInstance.getBoolean("has_decode_thread", false)) {
				// Decoding starts on a first launch, or on re-creation when the saved state has
				// the thread flag. onSaveInstanceState always sets that flag, so any re-creation
				// starts a new thread on the same bitmap.
				imageView.setImageBitmap(bitmap);
				// 产生一个解码线程对象并启动
				decodeThread = new ImgDecodeThread(this);
				decodeThread.start();
				decoding = true;
				selectButton.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		// 如果意图中含有result
		resultText = intent.getStringExtra("result");
		format = intent.getStringExtra("format");
		// A non-empty "result" extra means a decode already succeeded, so the outcome is shown
		// directly and both buttons are enabled.
		if (!TextUtils.isEmpty(resultText)) {
			imageView.setImageBitmap(AppSettings.getInstance().currentBitmap);
			statusView.setText(R.string.image_decode_success);
			resultView.setText(getString(R.string.scan_result_barcode)
					+ resultText);
			confirmButton.setEnabled(true);
			selectButton.setEnabled(true);
			confirmButton.setBackgroundResource(R.drawable.general_btn_red_bg);
			confirmButton.setTextColor(Color.WHITE);
			progressBar.setVisibility(View.GONE);
		}

		closeButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The decode thread, if one was started, is cancelled when the screen is destroyed.
		if (decodeThread != null) {
			decodeThread.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * 重置activity时，保持该状态将进入一个解码线程
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Always true, whatever the thread's state; onCreate reads it to start decoding again
		// after re-creation.
		outState.putBoolean("has_decode_thread", true);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm_btn:
			Intent intent = new Intent();
			boolean isRight = true;
			String code1 = resultText;
			AppLog.log(1, TAG + ", code1: " + code1);
			// Only all-digit codes of up to 24 characters are forwarded. "6901234567892" passes,
			// while "ABC-123" or a 25-digit code shows local_decode_invalid and stays on this
			// screen. An empty string passes the check.
			if (code1.length() <= 24) {
				AppLog.log(1, TAG + ", code2: " + code1);
				for (int i = 0; i < code1.length(); i++) {
					if (!Character.isDigit(code1.charAt(i))) {
						isRight = false;
						break;
					}
				}
			} else {
				isRight = false;
			}
			if (!isRight) {
				showMessage(R.string.local_decode_invalid);
				break;
			}
			intent.putExtra("result", resultText);
			intent.putExtra("format", format);
			// The "spic" bytes are passed on unchanged from the intent that opened this screen.
			intent.putExtra("spic", getIntent().getByteArrayExtra("spic"));
			intent.putExtra("isForceSubmit", true);
			intent.putExtra("decode_result_type", 2);
			intent.setClass(ImgDecodeAcitvity.this,
					DecodeResultActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.reselect_btn:
			Intent it = new Intent();
			// Reselecting opens the picker activity again and closes this one; SelectImageActivity
			// then hands the new bitmap over through AppSettings.
			it.setClass(ImgDecodeAcitvity.this,
					SelectImageActivity.class);
			startActivity(it);
			finish();
			break;
		case R.id.secondbutton1:
			finish();
			break;
		case R.id.btn_history:
			showPopupMenu(actionButton);
			break;
		}
	}

}
