// Stand-in for com.google.zxing.client.android.camera.CameraManager, the scanner's camera manager
// from ZXing's Android client, written on android.hardware.Camera (Robolectric's ShadowCamera stands
// in for the device in tests).
// The scan screens are portrait: the preview is shown turned 90 degrees and frames, which arrive in
// the sensor's landscape orientation, are turned 90 degrees clockwise before decoding. The framing
// rectangle is in screen pixels; getFramingRectInPreview() gives it in the turned frame's pixels.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

public final class CameraManager {
	private static CameraManager instance;
	private Context context;
	private Camera camera;
	private boolean previewing;
	private boolean twoD;
	private int previewWidth;
	private int previewHeight;
	private Rect framingRect;

	/** Init: keeps the context, creating the single manager on first use. */
	public static void init(Context context) {
		if (instance == null)
			instance = new CameraManager();
		instance.context = context;
	}

	public static CameraManager get() {
		return instance;
	}

	/** Opens the camera on the holder for the barcode (1D) screen. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		open(holder, false);
	}

	/** Opens the camera on the holder for the 2D screen. */
	public void openDriver2d(SurfaceHolder holder) throws IOException {
		open(holder, true);
	}

	private void open(SurfaceHolder holder, boolean twoD) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null)
				throw new IOException("no camera");
		}
		this.twoD = twoD;
		framingRect = null;
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(parameters);
		// ZXing's manager picks the preview size through its configuration manager to suit the
		// screen. Here the size is whatever the camera already reports, and every later size
		// calculation uses it.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
	}

	/** Closes the camera. */
	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	/** Torch on. */
	public void turnTorchOn() {
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}

	/** Torch off. */
	public void turnTorchOff() {
		setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlashMode(String mode) {
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}

	/** Starts the preview. */
	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/** Stops the preview and drops a pending frame request. */
	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The framing rectangle in screen pixels (the fixed one until setFramingRect sets another); null while closed. */
	public Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null)
				return null;
			framingRect = getFixedFramingRect();
		}
		return framingRect;
	}

	/** The fixed frame: centred, 3/4 of the screen wide, square on the 2D screen and half as high on the 1D one. */
	public Rect getFixedFramingRect() {
		Point screen = screenSize();
		int width = screen.x * 3 / 4;
		int height = twoD ? width : width / 2;
		int left = (screen.x - width) / 2;
		int top = (screen.y - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	/** The framing rectangle in the pixels of a turned frame (previewHeight wide, previewWidth high). */
	public Rect getFramingRectInPreview() {
		Rect rect = getFramingRect();
		if (rect == null)
			return null;
		Point screen = screenSize();
		return new Rect(rect.left * previewHeight / screen.x, rect.top * previewWidth / screen.y,
				rect.right * previewHeight / screen.x, rect.bottom * previewWidth / screen.y);
	}

	public void setFramingRect(Rect rect) {
		framingRect = rect;
	}

	/** Asks for the next preview frame: it reaches handler as message what, obj the NV21 bytes, arg1/arg2 width/height. */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing)
			camera.setOneShotPreviewCallback((data, cam) ->
					Message.obtain(handler, what, previewWidth, previewHeight, data).sendToTarget());
	}

	/** Asks for autofocus: 1.5 s after it ends, handler gets message what (obj: whether it focused). */
	public void requestAutoFocus(final Handler handler, final int what) {
		if (camera != null && previewing)
			camera.autoFocus((success, cam) ->
					handler.sendMessageDelayed(Message.obtain(handler, what, success), 1500L));
	}

	/** The luminance source of an NV21 frame (width x height, landscape): its Y plane turned to portrait and cropped to getFramingRectInPreview(). */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// ZXing's version hands the whole frame to the luminance source, with the crop given as
		// offsets, and copies nothing. Here the crop is copied out already turned: result pixel
		// (x, y) reads frame row height-1-left-x, column top+y. For example, a 640x480 frame with
		// left 60 and top 80 takes result (0, 0) from row 419, column 80.
		Rect rect = getFramingRectInPreview();
		rect.intersect(0, 0, height, width);
		int w = rect.width();
		int h = rect.height();
		byte[] luminances = new byte[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				luminances[y * w + x] = data[(height - 1 - rect.left - x) * width + rect.top + y];
		return new PlanarYUVLuminanceSource(luminances, w, h);
	}

	private Point screenSize() {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return new Point(display.getWidth(), display.getHeight());
	}
}
