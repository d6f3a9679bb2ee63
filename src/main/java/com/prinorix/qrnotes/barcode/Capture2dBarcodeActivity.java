/*
 * Runs the 2D-code scan screen on top of CaptureActivity's camera lifecycle. onCreate builds the
 * views and the hint text. initCamera, called by the base onResume when hasSurface is set, reopens
 * the camera with openDriver2d and attaches a DecodeHandler built with the true flag. handleDecode
 * turns a decoded Result into text and hands it, with the marked bitmap, to DecodeResultActivity.
 * The torch state is shared with the 1D screen through the "preferences_light_open" preference,
 * and the mode button swaps this screen for CaptureBarcodeActivity.
 */
package com.prinorix.qrnotes.barcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.image.NotificationFeedback;
import com.prinorix.common.image.StringUtils;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.capture.DecodeHandler;
import com.prinorix.qrnotes.capture.DecodeResultActivity;
import com.prinorix.qrnotes.capture.HandInputActivity;
import com.prinorix.qrnotes.capture.ImgDecodeAcitvity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Capture2dBarcodeActivity extends CaptureActivity implements OnClickListener {
	private static final String logTag = Capture2dBarcodeActivity.class.getSimpleName();
	private Button barcodeModeButton;
	private Button handInputButton;
	private Button imageDecodeButton;
	private Button backButton;
	private Button lightButton;
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while this window is shown, so the preview does not dim while
		// aiming.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.captue2dbarcode);
		activity = this;
		// CameraManager.init runs in onCreate, before onResume reaches initCamera and its
		// CameraManager.get() calls.
		CameraManager.init(getApplication());
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(R.string.title_zxingbarcode2d);
		// The cast requires the layout's viewfinder_view to be a ViewfinderView2dBarcode; it is
		// stored in the base field, which getViewfinder returns.
		viewfinder = (ViewfinderView2dBarcode) findViewById(R.id.viewfinder_view);
		handInputButton = (Button) findViewById(R.id.btn_handinput);
		lightButton = (Button) findViewById(R.id.btn_light);
		barcodeModeButton = (Button) findViewById(R.id.btn_barcode);
		imageDecodeButton = (Button) findViewById(R.id.btn_image_decode);
		// scanArray needs at least three entries: the text before, the highlighted middle and the
		// text after; Html.fromHtml joins them and wraps only the middle one in a font color tag.
		String template = getResources().getStringArray(R.array.scanArray)[0];
		String nub = getResources().getStringArray(R.array.scanArray)[1];
		String last = getResources().getStringArray(R.array.scanArray)[2];
		Spanned span = Html.fromHtml(template + "<font color='#FFFF66'>" + nub + "</FONT>" + last);
		TextView statusView = (TextView) findViewById(R.id.status_view_qrdecode);
		statusView.setText(span);
		viewfinder.setLongClickable(true);
		viewfinder.setBackgroundColor(Color.TRANSPARENT);
		// Cleared so that initCamera builds a fresh DecodeHandler for this instance.
		decodeHandler = null;
		beepManager = new NotificationFeedback(this);
		backButton.setOnClickListener(this);
		handInputButton.setOnClickListener(this);
		lightButton.setOnClickListener(this);
		barcodeModeButton.setOnClickListener(this);
		imageDecodeButton.setOnClickListener(this);
	}

	@Override
	public final void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// Closing first means the open starts from a closed driver even if the other scan
			// screen left it open while the shared activeCount was still above zero.
			CameraManager.get().closeDriver();
			CameraManager.get().openDriver2d(surfaceHolder);
			// An existing handler is kept if initCamera runs again while one is still set; onPause
			// normally clears it.
			if (decodeHandler == null) {
				decodeHandler = new DecodeHandler(this, true);
			}
			SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);

			// Restores the torch from the stored flag, defaulting to off, so it matches the user's
			// last choice on either scan screen.
			setLightState(lightButton, share.getBoolean("preferences_light_open", false));
		} catch (IOException ioe) {
			Log.w(logTag, "IOException error: ", ioe);
			showErrorDialog();
		} catch (RuntimeException e) {
			Log.w(logTag, "RuntimeException error: ", e);
			showErrorDialog();
		}
	}

	@Override
	public final void handleDecode(Result rawResult, Bitmap barcodeBitmap) throws UnsupportedEncodingException {
		try {
			// Failures while turning the torch off are ignored, so the result is still delivered.
			CameraManager.get().turnTorchOff();
		} catch (Exception e) {
		}
		// Marks the result points on barcodeBitmap in place before the bitmap is handed on.
		drawResultPoints(barcodeBitmap, rawResult);
		Intent intent = new Intent();
		String result_code = rawResult.getText();
		// re-read the raw text as UTF-8, falling back to GB2312
		String result_str = new String(result_code.getBytes("ISO-8859-1"), "utf-8");
		// If StringUtils.isBmpText accepts the UTF-8 reading, that reading is used; otherwise the
		// same bytes are decoded as GB2312.
		boolean ifBmp = StringUtils.isBmpText(result_str);
		String unicode = "";
		if (!ifBmp) {
			unicode = new String(result_code.getBytes("ISO-8859-1"), "GB2312");
		}

		String result = ifBmp ? result_str : unicode;

		beepManager.playAndVibrate();
		intent.putExtra("result", result);
		intent.putExtra("format", rawResult.getBarcodeFormat().toString());

		// The bitmap is passed through the AppSettings singleton rather than in the Intent extras.
		AppSettings.getInstance().barcodeBitmap = barcodeBitmap;
		intent.putExtra("decode_result_type", 2);
		intent.setClass(activity, DecodeResultActivity.class);
		activity.startActivity(intent);
		// Finishing removes the scanner from the back stack, so leaving the result screen does not
		// return to it.
		this.finish();
		return;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_light:// 判断闪光灯的状态
			// lightOn holds the state that setLightState last set, so each click flips the torch,
			// the button label and the stored flag.
			if (lightOn) {
				setLightState(lightButton, false);
			} else {
				setLightState(lightButton, true);
			}
			break;
		case R.id.btn_handinput:
			intent = new Intent();
			intent.setClass(activity, HandInputActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_image_decode:
			intent = new Intent();
			intent.setClass(activity, ImgDecodeAcitvity.class);
			startActivity(intent);
			break;
		// Finishing before starting the other scanner makes the two scan screens replace each
		// other instead of stacking.
		case R.id.btn_barcode:
			finish();
			intent = new Intent();
			intent.setClass(activity, CaptureBarcodeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
