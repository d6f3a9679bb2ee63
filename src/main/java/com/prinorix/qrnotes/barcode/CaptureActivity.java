/*
 * Holds the camera lifecycle shared by the two scan screens, which override initCamera and
 * handleDecode. onResume either initializes the camera at once or registers a
 * CaptureSurfaceCallback on the preview surface. It then refreshes the feedback settings and
 * counts the screen in activeCount. onPause stops and drops the DecodeHandler, turns the torch off
 * and closes the camera driver once the count falls to zero. Subclasses must set beepManager and a
 * layout with preview_view in onCreate, because onResume uses both unconditionally.
 */
package com.prinorix.qrnotes.barcode;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.prinorix.common.base.BaseActivity;
import com.prinorix.common.image.NotificationFeedback;
import com.prinorix.common.views.DialogBuilder;
import com.prinorix.qrnotes.R;
import com.prinorix.qrnotes.capture.DecodeHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

public class CaptureActivity extends BaseActivity {

	private static final String logTag = CaptureActivity.class.getSimpleName();
	/**
	 * Number of resumed scan screens across all instances: +1 in onResume, -1 in onPause.
	 * CameraManager.get().closeDriver() runs only when it is zero or below.
	 */
	private static int activeCount = 0;

	public ViewfinderView viewfinder;

	/**
	 * Draws a straight line between two result points, in bitmap coordinates.
	 */
	private static void drawLineSegment(Canvas canvas, Paint linePaint, ResultPoint one, ResultPoint two) {
		canvas.drawLine(one.getX(), one.getY(), two.getX(), two.getY(), linePaint);
	}

	/**
	 * When true, onResume initializes the camera immediately; otherwise it registers a
	 * CaptureSurfaceCallback instead.
	 */
	boolean hasSurface;
	/**
	 * Created by the subclass initCamera and stopped and cleared in onPause; getHandler and
	 * requestRestart use it.
	 */
	public DecodeHandler decodeHandler;
	protected Activity activity = this;
	public NotificationFeedback beepManager;
	private synchronized void incrementActiveCount() {
		activeCount += 1;
	}
	private synchronized void decrementActiveCount() {
		activeCount -= 1;
	}

	/**
	 * Empty here; each scan screen overrides it to open the camera and build its DecodeHandler.
	 */
	public void initCamera(SurfaceHolder surfaceHolder) {}

	/**
	 * Draws on the decoded bitmap in place, so Canvas needs that bitmap to be mutable. A null or
	 * empty points array leaves the bitmap untouched. Otherwise a 3px frame inset 2px is drawn.
	 * Two points then give one 4px line. Four points of a UPC_A or EAN_13 result give segments 0–1
	 * and 2–3 at the 3px width still set. Any other count gives one 10px dot per point.
	 */
	public final void drawResultPoints(Bitmap barcode, Result rawResult) {
		ResultPoint[] points = rawResult.getResultPoints();
		if (points != null && points.length > 0) {
			Canvas canvas = new Canvas(barcode);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.result_image_border));
			paint.setStrokeWidth(3.0f);
			paint.setStyle(Paint.Style.STROKE);
			Rect border = new Rect(2, 2, barcode.getWidth() - 2, barcode.getHeight() - 2);
			canvas.drawRect(border, paint);
			paint.setColor(getResources().getColor(R.color.result_points));
			if (points.length == 2) {
				paint.setStrokeWidth(4.0f);
				drawLineSegment(canvas, paint, points[0], points[1]);
			} else if (points.length == 4 && (rawResult.getBarcodeFormat().equals(BarcodeFormat.UPC_A) || rawResult.getBarcodeFormat().equals(BarcodeFormat.EAN_13))) {
				drawLineSegment(canvas, paint, points[0], points[1]);
				drawLineSegment(canvas, paint, points[2], points[3]);
			} else {
				paint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					canvas.drawPoint(point.getX(), point.getY(), paint);
				}
			}
		}
	}

	/**
	 * Boxed flag read by the subclasses' torch buttons; setLightState is the only place that
	 * changes it.
	 */
	public Boolean lightOn = false;
	/**
	 * Updates the label and saves the state with commit. Errors from the CameraManager.get() calls are ignored,
	 * so the label and stored flag change even if that call fails.
	 */
	public final void setLightState(Button button, boolean lightState) {//设置闪光灯的状态
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(activity);
		Editor editor = share.edit();
		if (lightState) {
			button.setText(R.string.close_light);
			try {
				CameraManager.get().turnTorchOn();
			} catch (Exception e) {}
			lightOn = true;
			// Both scan screens read this key in initCamera, so the next screen opened starts with
			// the torch in this state.
			editor.putBoolean("preferences_light_open", true);
		} else {
			button.setText(R.string.open_light);
			try {
				CameraManager.get().turnTorchOff();
			} catch (Exception e) {}
			lightOn = false;
			editor.putBoolean("preferences_light_open", false);
		}
		editor.commit();
	}
	/**
	 * Empty here; the scan screens override it to turn the Result into text and open the result
	 * screen.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) throws UnsupportedEncodingException {}

	public final ViewfinderView getViewfinder() {
		return viewfinder;
	}

	/**
	 * Exposes the DecodeHandler as a plain Handler; it is null before initCamera and after
	 * onPause.
	 */
	public final Handler getHandler() {
		return decodeHandler;
	}
	/**
	 * The subclasses show this when opening the camera fails; the confirm button gets a
	 * FinishOnClickListener bound to this activity.
	 */
	public final void showErrorDialog() {
		DialogBuilder dlgBuilder = new DialogBuilder(this);
		dlgBuilder.setTitle(getString(R.string.title_simcard_error));
		dlgBuilder.setMessage(getString(R.string.camera_busy_error_msg));
		dlgBuilder.setPositiveButton(R.string.confirm, new FinishOnClickListener(this));
		dlgBuilder.create().show();
	}

	/**
	 * The message targets decodeHandler, so this needs a handler to be set, between initCamera and
	 * onPause.
	 */
	public final void requestRestart() {
		Message restart = Message.obtain(decodeHandler, R.id.restart_preview);
		restart.sendToTarget();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The driver is also closed on destroy, unless another resumed scan screen still counts in
		// activeCount.
		if (activeCount <= 0) {
			CameraManager.get().closeDriver();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Back finishes this screen and reports the key as handled; other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The handler is stopped and dropped before the driver closes, so the next initCamera
		// builds a new one.
		if (decodeHandler != null) {
			decodeHandler.stopDecoding();
			decodeHandler = null;
		}
		try {
			CameraManager.get().turnTorchOff();
		} catch (Exception e) {}
		// Example: one resumed screen gives activeCount 1, and its onPause drops the count to 0
		// and closes the driver; a second resumed screen would keep the count at 1 and the driver
		// open.
		this.decrementActiveCount();
		if (activeCount <= 0) {
			CameraManager.get().closeDriver();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With a surface already present the camera opens now; otherwise the callback is added and
		// the push-buffer surface type is set, which older platform versions need for camera
		// preview.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(new CaptureSurfaceCallback(this));
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// refreshSettings runs on every resume, so the NotificationFeedback created in the
		// subclass onCreate must exist by now.
		this.beepManager.refreshSettings();
		// The count rises only after initialization and pairs with the decrement in onPause.
		incrementActiveCount();
	}

}
