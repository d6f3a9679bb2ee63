/*
 * Shows a live camera preview and returns one captured photo to the caller as a cached-image name
 * under the "photos" extra. The camera opens once a surface exists, either in surfaceCreated or in
 * onResume when the surface is still there. onPause and onDestroy stop the preview and then
 * release the camera. The capture button goes through CameraManager.takePicture,
 * JpegPictureCallback and PreviewHandler, which caches the picture and finishes. The title button
 * and back key delete any cached photo before leaving, and the light button toggles the torch and
 * saves its state to shared preferences.
 */
package com.prinorix.qrnotes.takePic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.image.ImageCache;
import com.prinorix.qrnotes.R;

import java.io.IOException;

/**
 * This class is the preview activity of photo.
 * 
 */
public class QrCameraPreview extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener {

	private static final String TAG = QrCameraPreview.class.getSimpleName();
	protected Context context;
	/**
	 * PreviewHandler reads this to turn the torch off before handling a picture.
	 */
	Boolean lightOn = false;
	ImageView photoView;
	Button takePictureButton;
	Button lightButton;
	/**
	 * Name of the cached photo, or null when there is none; used to delete the photo on cancel.
	 */
	String photoName;

	private Button titleButton;
	private TextView titleText;
	private SurfaceView surfaceView;
	/**
	 * True while the preview surface exists, so that onResume opens the camera only when it has
	 * somewhere to draw.
	 */
	private boolean hasSurface;

	/**
	 * Updates UI according to the message received
	 */
	final Handler handler = new PreviewHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_button:
			// photoName may be null here when no picture was taken.
			ImageCache.deleteCache(photoName);
			finish();
			break;
		case R.id.take_picture:
			// A shown photo means a picture is waiting, so this button confirms it instead of
			// taking another.
			if (this.photoView.isShown()) {
				Intent intent = new Intent();
				intent.putExtra("photos", this.photoName);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				CameraManager.getInstance().takePicture(this.handler);
			}
			break;
		case R.id.take_light:
			// With a photo shown, the light button acts as discard: the photo is hidden, its cache
			// entry is removed and the labels are reset for a retake.
			if (this.photoView.isShown()) {
				this.photoView.setVisibility(View.GONE);
				ImageCache.deleteCache(this.photoName);
				this.photoName = null;
				this.takePictureButton.setText(R.string.take_picture);
				this.lightButton.setText(R.string.take_light_open);
				this.surfaceView.invalidate();
				return;
			} else {
				if (this.lightOn) {
					setFlashLight(this.lightButton, false);
				} else {
					setFlashLight(this.lightButton, true);
				}
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.camera_preview);

		context = this;
		// Initialize the camera hardware
		CameraManager.init(getApplication());

		// Init UI
		titleButton = (Button) findViewById(R.id.title_button);
		titleText = (TextView) findViewById(R.id.title);
		surfaceView = (SurfaceView) findViewById(R.id.surface);
		// Initialize size of surface
		surfaceView.getHolder().setFixedSize(AppLog.screenWidth, AppLog.screenHeight);
		surfaceView.getHolder().addCallback(this);
		// Push buffers is the surface type that camera previews need on older Android versions.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		photoView = (ImageView) findViewById(R.id.photoView);
		takePictureButton = (Button) findViewById(R.id.take_picture);
		lightButton = (Button) findViewById(R.id.take_light);

		// Initialize elements
		titleText.setText(R.string.camera_title);
		titleButton.setOnClickListener(this);
		takePictureButton.setOnClickListener(this);
		lightButton.setOnClickListener(this);

	}

	/**
	 * holds the Flash state.
	 * 
	 * @param on
	 *            true for turn on/ false for turn off
	 */
	final void setFlashLight(Button button, boolean on) {
		// The label always shows the opposite action. When the flash fails to turn on, nothing
		// changes; an error turning it off is swallowed.
		SharedPreferences.Editor ed = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		if (on) {
			try {
				CameraManager.getInstance().turnOnFlash();
			} catch (Exception e) {
				return;
			}
			button.setText(R.string.take_light_closed);
			lightOn = true;
			ed.putBoolean("preferences_light_open", true);
		} else {
			button.setText(R.string.take_light_open);
			try {
				CameraManager.getInstance().turnOffFlash();
			} catch (Exception e) {
			}
			lightOn = false;
			ed.putBoolean("preferences_light_open", false);
		}
		ed.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The preview is stopped before release because releaseCamera does not clear the
		// previewing flag, and a later startPreview would otherwise do nothing.
		CameraManager.getInstance().stopPreview();
		CameraManager.getInstance().releaseCamera();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cancels the same way as the title button and discards any cached photo.
			ImageCache.deleteCache(this.photoName);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same stop-then-release order as onDestroy, so the camera is closed whenever the
		// activity leaves the foreground.
		CameraManager.getInstance().stopPreview();
		CameraManager.getInstance().releaseCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Without a surface, surfaceCreated opens the camera instead; openCamera does nothing when
		// the camera is already open, so both paths can run.
		if (this.hasSurface) {
			try {
				CameraManager.getInstance().openCamera(this.surfaceView.getHolder(), this);
				CameraManager.getInstance().startPreview();
				CameraManager.getInstance().requestAutoFocus(this.handler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		AppLog.log(1,
				("width=" + width + ", height=" + height) + ", Format="
						+ format);
		double previewWidth = CameraManager.getInstance().getPreviewWidth();
		double previewHeight = CameraManager.getInstance().getPreviewHeight();
		// The height follows the preview's aspect ratio with the sides swapped for the rotated
		// display: width 480 and preview 854x480 give height 854. openCamera must have run first.
		this.surfaceView.setLayoutParams(new LinearLayout.LayoutParams(width,
				(int) (width * previewWidth / previewHeight)));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Only the first creation opens the camera here; onResume reopens it after a pause.
			if (!this.hasSurface) {
				this.hasSurface = true;
				CameraManager.getInstance().openCamera(holder, this);
			}
			CameraManager.getInstance().startPreview();
			CameraManager.getInstance().requestAutoFocus(this.handler);
		} catch (IOException e) {
			AppLog.log(1, "surfaceCreated error: " + e.toString());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that onResume does not open the camera without a surface.
		this.hasSurface = false;
	}

}
