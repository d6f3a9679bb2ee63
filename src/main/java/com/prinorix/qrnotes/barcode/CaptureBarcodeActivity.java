/*
 * Runs the 1D barcode scan screen on top of CaptureActivity. onCreate binds the capture layout and
 * its buttons. initCamera reopens the camera through openDriver and attaches a DecodeHandler
 * created with the false flag. handleDecode converts the decoded text and passes it, with the
 * marked bitmap, to DecodeResultActivity before finishing. It follows Capture2dBarcodeActivity
 * step for step and differs mainly in layout, viewfinder type, driver call, handler flag and the
 * screen the mode button opens; both screens share the torch flag in "preferences_light_open".
 */
package com.prinorix.qrnotes.barcode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class CaptureBarcodeActivity extends CaptureActivity implements OnClickListener {
	private static final String logTag = CaptureBarcodeActivity.class.getSimpleName();
	private Button twoDModeButton;
	private Button handInputButton;
	private Button imageDecodeButton;
	private Button backButton;
	private Button lightButton;
	private TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.capture);
		// Initialized here, ahead of the CameraManager.get() calls in initCamera.
		CameraManager.init(getApplication());
		backButton = (Button) findViewById(R.id.btn_back);
		titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(R.string.title_zxingbarcode2d);
		// Stored in the base viewfinder field, which getViewfinder returns.
		viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);
		handInputButton = (Button) findViewById(R.id.btn_handinput);
		lightButton = (Button) findViewById(R.id.btn_light);
		twoDModeButton = (Button) findViewById(R.id.btn_barcode);
		imageDecodeButton = (Button) findViewById(R.id.btn_image_decode);
		viewfinder.setLongClickable(true);
		viewfinder.setBackgroundColor(Color.TRANSPARENT);
		// activity is the base-class context used for reading preferences and for starting other
		// activities.
		activity = this;
		// Cleared so that initCamera creates the DecodeHandler for this instance.
		decodeHandler = null;
		beepManager = new NotificationFeedback(this);
		backButton.setOnClickListener(this);
		handInputButton.setOnClickListener(this);
		twoDModeButton.setOnClickListener(this);
		imageDecodeButton.setOnClickListener(this);
		lightButton.setOnClickListener(this);
	}

	@Override
	public final void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// The driver is closed before opening, so this screen starts from a closed camera even
			// if the other scan screen left it open.
			CameraManager.get().closeDriver();
			CameraManager.get().openDriver(surfaceHolder);
			if (decodeHandler == null) {
				// Built with false, where the 2D screen passes true.
				decodeHandler = new DecodeHandler(this, false);
			}
			SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);
			// Reapplies the last torch choice, defaulting to off when the key was never saved.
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
		// Torch errors are swallowed, so the result is still delivered.
		try {
			CameraManager.get().turnTorchOff();
		} catch (Exception e) {}
		drawResultPoints(barcodeBitmap, rawResult);
		Intent intent = new Intent();
		String result_code = rawResult.getText();
		// re-read the raw text as UTF-8, falling back to GB2312
		String result_str = new String(result_code.getBytes("ISO-8859-1"), "utf-8");
		boolean ifBmp = StringUtils.isBmpText(result_str);
		String unicode = "";
		if (!ifBmp) {
			unicode = new String(result_code.getBytes("ISO-8859-1"), "GB2312");
		}
		String result = ifBmp ? result_str : unicode;
		beepManager.playAndVibrate();
		intent.putExtra("result", result);
		intent.putExtra("format", rawResult.getBarcodeFormat().toString());

		// The bitmap is shared through the AppSettings singleton instead of the Intent extras.
		AppSettings.getInstance().barcodeBitmap = barcodeBitmap;
		// This is the same result-type value the 2D screen sends.
		intent.putExtra("decode_result_type", 2);
		intent.setClass(activity, DecodeResultActivity.class);
		activity.startActivity(intent);
		// Finishing drops the scanner from the back stack once a result is shown.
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
			// The toggle follows lightOn; setLightState also relabels the button and saves the
			// flag.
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
		// On this screen btn_barcode switches to the 2D scanner; finishing first keeps the two
		// scan screens from stacking.
		case R.id.btn_barcode:
			finish();
			intent = new Intent();
			intent.setClass(activity, Capture2dBarcodeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
