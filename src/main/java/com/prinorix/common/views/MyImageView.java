/*
 * ImageView that draws its bitmap through a fixed base matrix followed by a supplementary matrix
 * that holds every pan and zoom. setImageBitmap works out the fit scale from the stated image size
 * and the screen size, then scales and centres the image. scaleAt clamps a requested scale and
 * then centres or pins the edges to the view, and postTranslate pans. fling and animateZoom post
 * animation runnables on the view's handler. The image size must be set through the constructor or
 * setters before a bitmap is given, because the fit and minimum scales divide by it.
 */
package com.prinorix.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.prinorix.common.base.AppLog;

public class MyImageView extends ImageView
{
	/**
	 * Scale that makes the image fit the screen on both axes; it is set in setImageBitmap.
	 */
	private float fitScale;
	protected Matrix baseMatrix = new Matrix();
	/**
	 * The supplementary matrix is concatenated to the base matrix to support
	 * translation and zooming.
	 */
	protected Matrix suppMatrix = new Matrix();
	/**
	 * This is the final image matrix which is computed as the concatentation of
	 * the base matrix and the supplementary matrix.
	 */
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch array shared by every matrix read; each read overwrites it.
	 */
	private final float[] matrixValues = new float[9];
	protected Bitmap bitmap = null;

	/**
	 * Lower zoom bound, recomputed on each getCurrentScale call as half the screen width over
	 * imageWidth: screen 480 and image 960 give 0.25.
	 */
	float minScale;
	float maxScale = 10;

	protected Handler handler = new Handler();

	public MyImageView(Context context, int width, int height)
	{
		super(context);
		this.imageHeight = height;
		this.imageWidth = width;
		setScaleType(ScaleType.MATRIX);
	}

	public MyImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		imageHeight = 0;
		imageWidth = 0;
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * 让图片尽量适应屏幕
	 */
	private void fitToScreen()
	{
		// Adds half the spare room on each axis the image doesn't fill, and nothing on an axis it
		// overflows. Screen 480, image width 320 gives a shift of 80. The shift replaces any
		// existing translation.
		float width = imageWidth * getCurrentScale();
		float height = imageHeight * getCurrentScale();

		float deltaX = AppLog.screenWidth - width;
		float deltaY = AppLog.screenHeight - height;
		if (deltaX > 0)
		{
			deltaX = deltaX / 2;
		}
		else
		{
			deltaX = 0;
		}
		if (deltaY > 0)
		{
			deltaY = deltaY / 2;
		}
		else
		{
			deltaY = 0;
		}
		suppMatrix.getValues(matrixValues);
		postTranslate(deltaX - matrixValues[Matrix.MTRANS_X], deltaY - matrixValues[Matrix.MTRANS_Y]);
		setImageMatrix(computeDisplayMatrix());
	}

	private Matrix computeDisplayMatrix()
	{
		// Rebuilds the same Matrix object on each call, so a caller holding the result sees it
		// change on the next call.
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	public final float getFitScale()
	{
		return fitScale;
	}

	protected float flingOffset = 0;

	protected final void fling(float distance)
	{
		// Clears the distance already covered; the runnable is given distance / 200, so 500 px
		// becomes 2.5.
		flingOffset = 0;
		long startTime = System.currentTimeMillis();
		handler.post(new ScrollAnimation(this, startTime, distance / 200));
	}

	public final void postTranslate(float deltaX, float deltaY)
	{
		suppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(computeDisplayMatrix());
	}

	protected final void scaleAt(float scale, float focalX, float focalY)
	{
		float postScale = scale;
		if (postScale > maxScale)
		{
			postScale = maxScale;
		}
		else if (postScale < minScale)
		{
			postScale = minScale;
		}
		// suppMatrix is scaled about the focal point by the ratio of target to current scale:
		// current 2 and target 1 give 0.5.
		float deltaScale = postScale / getCurrentScale();
		suppMatrix.postScale(deltaScale, deltaScale, focalX, focalY);
		setImageMatrix(computeDisplayMatrix());

		// With a bitmap set, its mapped bounds are checked against the view size. An axis smaller
		// than the view is centred; otherwise a gap at the start or end edge is closed.
		if (bitmap != null)
		{
			Matrix matrix = computeDisplayMatrix();
			RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(rect);

			float height = rect.height();
			float width = rect.width();

			int screenHeight;
			int screenWidth;
			float deltaX = 0, deltaY = 0;
			screenHeight = this.getHeight();

			if (height < screenHeight)
			{
				// Example: view height 800, image height 600 and top 50 give deltaY = 100 - 50 =
				// 50, so the top lands at 100.
				deltaY = (screenHeight - height) / 2 - rect.top;
			}
			else if (rect.top > 0)
			{
				deltaY = -rect.top;
			}
			else if (rect.bottom < screenHeight)
			{
				deltaY = getHeight() - rect.bottom;
			}

			screenWidth = getWidth();
			if (width < screenWidth)
			{
				deltaX = (screenWidth - width) / 2 - rect.left;
			}
			else if (rect.left > 0)
			{
				deltaX = -rect.left;
			}
			else if (rect.right < screenWidth)
			{
				deltaX = screenWidth - rect.right;
			}
			postTranslate(deltaX, deltaY);
			setImageMatrix(computeDisplayMatrix());
		}
	}

	private int imageWidth;

	public final void setImageWidth(int imageWidth)
	{
		this.imageWidth = imageWidth;
	}

	public final int getImageWidth()
	{
		return imageWidth;
	}

	protected final void animateZoom(float scale, float focalX, float focalY)
	{
		// Hands ZoomAnimation the start scale and one two-hundredth of the change: going from 1 to
		// 3 gives 0.01.
		float scaleIncrement = (scale - getCurrentScale()) / 200;
		float origin = getCurrentScale();
		long startTime = System.currentTimeMillis();

		handler.post(new ZoomAnimation(this, startTime, origin,
				scaleIncrement, focalX, focalY));
	}

	int touchIndexA = -1;

	int touchIndexB = -1;
	private int imageHeight;

	public final void setImageHeight(int imageHeight)
	{
		this.imageHeight = imageHeight;
	}

	public final int getImageHeight()
	{
		return imageHeight;
	}

	protected final float getCurrentScale()
	{
		suppMatrix.getValues(matrixValues);
		// Side effect: every scale read also refreshes minScale.
		minScale = AppLog.screenWidth / 2.0f / imageWidth;
		// Reads MSCALE_X of suppMatrix alone, so any scale held in baseMatrix is not counted.
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Tracking the first back press lets onKeyUp see isTracking and decide whether to consume
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			event.startTracking();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled())
		{
			// A zoomed-in image absorbs back by returning to scale 1 about the view centre; at
			// scale 1 or below, back passes on.
			if (getCurrentScale() > 1.0f)
			{
				scaleAt(1.0f, getWidth() / 2.0f, getHeight() / 2.0f);
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		// Example: a 480x800 screen and a 960x1200 image give min(0.5, 0.667) = 0.5, so the image
		// is scaled down to 0.5 and then centred.
		fitScale = Math.min((float) AppLog.screenWidth / imageWidth,
				(float) AppLog.screenHeight / imageHeight);

		Log.v("%%%%%%%%%%%%%%", fitScale + "");
		// An image whose fitScale is above 1 is only centred, not enlarged.
		if (fitScale > 1)
		{
			fitToScreen();
		}
		else
		{
			scaleAt(fitScale, AppLog.screenWidth / 2.0f, AppLog.screenHeight / 2.0f);
			fitToScreen();
		}
	}
}
