/*
 * Owns the single shared camera. init creates the instance once, openCamera opens the device and
 * picks a preview size, and the preview, focus, flash and capture methods then act on it. Capture
 * and focus do nothing unless the camera is open and previewing. stopPreview clears the stored
 * handlers and releaseCamera closes the device. A capture stores the caller's handler and message
 * code 101 in package-private fields, and JpegPictureCallback reads them when the JPEG arrives.
 */
package com.prinorix.qrnotes.takePic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.prinorix.common.base.AppLog;

import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 
 * Manager the camera hardware
 * 
 */
final class CameraManager {
	private static final String TAG = CameraManager.class.getSimpleName();
	/**
	 * Splits the preview size list into its entries.
	 */
	private static final Pattern commaPattern = Pattern.compile(",");
	/**
	 * Set only by init; getInstance returns null until init runs.
	 */
	private static CameraManager instance;

	private Camera camera;
	private final Context context;
	private boolean previewing;
	/**
	 * Message code for the captured JPEG, read by JpegPictureCallback.
	 */
	int pictureMessage;

	private Point screenSize;// 屏幕尺寸
	private Point previewSize;// 预览尺寸

	private Handler previewHandler;
	/**
	 * Receives the JPEG message; JpegPictureCallback reads and clears it, and stopPreview also
	 * clears it so a late picture is dropped.
	 */
	Handler callbackHandler;

	private Camera.PictureCallback jpegCallback;
	private Camera.PictureCallback rawCallback;
	private Camera.ShutterCallback shutterCallback;

	private CameraManager(Context context) {
		jpegCallback = new JpegPictureCallback(this);
		rawCallback = new RawPictureCallback(this);
		shutterCallback = new ShutterCallbackImpl(this);
		this.context = context;
		camera = null;
		previewing = false;
	}

	/**
	 * Parses "WxH,WxH" and compares width with point.x and height with point.y. The exact size wins
	 * at once. Otherwise the smallest height gap wins, and the first one found wins ties. Example: target 854x480 and list "640x480,800x600" give 640x480.
	 * Returns null if no entry parses to positive values.
	 */
	private static Point findBestPreviewSize(CharSequence sequence, Point point) {
        int best_x = 0;
        int best_y = 0;
        
        String[] preSizeValues = commaPattern.split(sequence);
        // Smallest height gap found so far; starting at Integer.MAX_VALUE lets the first valid
        // entry win.
        int diff = Integer.MAX_VALUE;
        String str;
        int separator;
        int width;
        for(int i = 0; i < preSizeValues.length; i++) {
        	str = preSizeValues[i].trim();
        	separator = str.indexOf('x');
        	if (separator >= 0) {
        		try {
                    // The part before the 'x' is the width.
                    width = Integer.parseInt(str.substring(0, separator));
                    int height = Integer.parseInt(str.substring(separator + 1));
                    int diffX = Math.abs(width - point.x);
                    int diffY = Math.abs(height - point.y);
					if ((diffY == 0) && (diffX == 0)) {
                        best_x = width;
                        best_y = height;
                        break;
                    }
                    // Only the height counts for entries that are not exact, so with target
                    // 854x480 the entries 640x480 and 800x480 tie and the earlier one stays.
                    if (diffY < diff) {
                    	diff = diffY;
                    	best_x = width;
                    	best_y = height;
                    }
                }
                catch(NumberFormatException e) {
                	Log.w(TAG, (new StringBuilder()).append("Bad preview-size: ").append(str).toString());
                }
            } else {
            	Log.w(TAG, (new StringBuilder()).append("Bad preview-size: ").append(str).toString());
            }
		}
		
		if(best_x <= 0 || best_y <= 0)
            return null;
		return new Point(best_x,best_y);
	}

	public static CameraManager getInstance() {
		return instance;
	}

	public static void init(Context context) {
		// Later calls keep the first context.
		if (instance == null)
			instance = new CameraManager(context);
	}

	/**
	 * 打开摄像头
	 */
	public final String openCamera(SurfaceHolder holder, Activity activity)
			throws IOException {
		if (this.camera == null) {

			this.camera = Camera.open();
			// Rotates the preview by 90 degrees for a portrait screen.
			this.camera.setDisplayOrientation(90);
			Camera.Parameters parameters = this.camera.getParameters();
			Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			screenSize = new Point(display.getWidth(), display.getHeight());
			Point targetSize = new Point();
			targetSize.x = screenSize.x;
			targetSize.y = screenSize.y;
			// Puts the larger screen dimension in x: a 480x854 screen gives a target of 854x480.
			if (screenSize.x < screenSize.y) {
				targetSize.x = screenSize.y;
				targetSize.y = screenSize.x;
			}

			String sizeValues;
			// Falls back to the singular key when the plural list is absent; with neither key, the
			// fallback size below is used.
			if ((sizeValues = parameters.get("preview-size-values")) == null)
				sizeValues = parameters.get("preview-size-value");
			Point bestPreviewSize = null;
			if (null != sizeValues) {
				Log.d(TAG, "preview-size-values parameter: " + sizeValues);
				bestPreviewSize = findBestPreviewSize(sizeValues, targetSize);
			}

			// Without a match, the target is rounded down to multiples of 8: 854x480 becomes
			// 848x480.
			previewSize = (bestPreviewSize == null) ? (new Point(
					(targetSize.x >> 3) << 3, (targetSize.y >> 3) << 3))
					: bestPreviewSize;

			parameters.setPreviewSize(previewSize.x, previewSize.y);
			// The picture size is set equal to the preview size, so captures come out at the
			// preview resolution.
			parameters.setPictureSize(previewSize.x, previewSize.y);

			this.camera.setParameters(parameters);
			this.camera.setPreviewDisplay(holder);
		}
		return null;
	}

	/**
	 * Take picture, using camera
	 */
	public final void takePicture(Handler handler) {
		if (this.camera != null && previewing) {
			this.callbackHandler = handler;
			// 101 is the code that PreviewHandler treats as a finished JPEG.
			this.pictureMessage = 101;
			try {
				this.camera.takePicture(shutterCallback, rawCallback,
						jpegCallback);
			} catch (Exception e) {
				AppLog.log(1, "takePicture error: " + e.toString());
			}
		}
	}

	/**
	 * Valid only after openCamera has set previewSize; before that, previewSize is null.
	 */
	public final int getPreviewWidth() {
		return this.previewSize.x;
	}

	/**
	 * Repeat the auto-focus function
	 */
	public final void requestAutoFocus(Handler handler) {
		// Skipped when the camera is closed or not previewing, and this is what ends the
		// three-second focus loop after stopPreview.
		if ((this.camera != null) && (this.previewing)) {
			this.camera.autoFocus(new AutoFocusHandlerCallback(this, handler));
			return;
		}
	}

	public final int getPreviewHeight() {
		return previewSize.y;
	}

	/**
	 * Turn the flash open
	 */
	public final void turnOnFlash() {
		// Needs an open camera; with camera null this throws NullPointerException, which
		// setFlashLight catches.
		Camera.Parameters parameters = this.camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		// The torch mode set last is the one sent to the camera, which keeps the light on
		// continuously.
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		this.camera.setParameters(parameters);
	}

	/**
	 * Turn the flash close
	 */
	public final void turnOffFlash() {
		Camera.Parameters parameters = this.camera.getParameters();
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		this.camera.setParameters(parameters);
	}

	/**
	 * release the camera
	 */
	public final void releaseCamera() {
		if (this.camera != null) {
			this.camera.release();
			// Setting camera to null lets openCamera open the device again. previewing is not
			// reset here, so stopPreview must be called first.
			this.camera = null;
		}
		return;
	}

	/**
	 * Start preview camera
	 */
	public final void startPreview() {
		// The flag keeps repeated calls from restarting the preview.
		if ((this.camera != null) && (!this.previewing)) {
			this.camera.startPreview();
			this.previewing = true;
		}
	}

	/**
	 * Stop preview
	 */
	public final void stopPreview() {
		if ((this.camera != null) && (this.previewing)) {
			this.camera.stopPreview();
			// With the handlers cleared, a JPEG that arrives after this is not delivered.
			this.previewHandler = null;
			this.callbackHandler = null;
			this.previewing = false;
		}
	}
	
}
