/*
 * Gallery for zoomable MyImageView pages that shares each drag between panning the selected image
 * and paging the gallery. onScroll reads the image's matrix translation and scaled size and
 * compares them with the screen size from AppLog to decide which of the two moves. onTouchEvent
 * feeds the double-tap detector and, on release, flings a zoomed image vertically so its top or
 * bottom edge returns to the screen edge. Flings never page the gallery.
 */
package com.prinorix.common.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.prinorix.common.base.AppLog;

/**
 * MyGallery 相册展示（展示时支持放大等操作）
 */
public class MyGallery extends Gallery
{
	/**
	 * Gallery that pans a zoomed MyImageView until an edge of the image reaches the screen edge,
	 * and only then pages. Every constructor installs the double-tap detector and zoom touch
	 * listener.
	 */
	float startScale;
	float spanRatio;
	private GestureDetector gestureDetector;
	MyImageView selectedImage;

	public MyGallery(Context context)
	{
		super(context);
		gestureDetector = new GestureDetector(new DoubleTapListener(this));
		setOnTouchListener(new ZoomTouchListener(this));
	}

	public MyGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		gestureDetector = new GestureDetector(new DoubleTapListener(this));
		setOnTouchListener(new ZoomTouchListener(this));
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		gestureDetector = new GestureDetector(new DoubleTapListener(this));
		setOnTouchListener(new ZoomTouchListener(this));
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		// Returning false without calling super means a fling does not move the gallery, so paging
		// happens only through scrolling.
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		View view = getSelectedView();
		if (view instanceof MyImageView)
		{
			selectedImage = (MyImageView) view;
			// The matrix values give the current translation; width and height are the image's
			// stated size times its current scale.
			float[] values = new float[9];
			selectedImage.getImageMatrix().getValues(values);
			float transX = values[Matrix.MTRANS_X];
			float width = selectedImage.getImageWidth()
					* selectedImage.getCurrentScale();
			float height = selectedImage.getImageHeight()
					* selectedImage.getCurrentScale();
			float rightEdge = width + transX;
			// An image that fits the screen on both axes never pans, so the drag pages the
			// gallery.
			if ((int) width <= AppLog.screenWidth && (int) height <= AppLog.screenHeight)
			{
				super.onScroll(e1, e2, distanceX, distanceY);
			}
			else
			{
				Rect imageBounds = new Rect();
				selectedImage.getGlobalVisibleRect(imageBounds);
				// A positive distanceX is a drag to the left. The gallery pages if the view's left
				// edge is still on screen or the image's right edge is already inside the screen;
				// otherwise the image pans. Example: width 1200 and transX -500 give rightEdge
				// 700, so on a 480 screen the image keeps panning.
				if (distanceX > 0)
				{
					if (imageBounds.left > 0)
					{
						super.onScroll(e1, e2, distanceX, distanceY);
					}
					else
					{
						if (rightEdge < AppLog.screenWidth)
						{
							super.onScroll(e1, e2, distanceX, distanceY);
						}
						else
						{
							// Pans by the negated drag on both axes; vertical overshoot is pulled
							// back by the fling in onTouchEvent on ACTION_UP.
							selectedImage.postTranslate(-distanceX, -distanceY);
						}
					}
				}
				else if (distanceX < 0)
				{
					// Mirror case for a drag to the right: the gallery pages when the view's right
					// edge falls short of the screen or the image's left edge (transX) is already
					// past 0.
					if (imageBounds.right < AppLog.screenWidth)
					{
						super.onScroll(e1, e2, distanceX, distanceY);
					}
					else
					{
						if (transX > 0)
						{
							super.onScroll(e1, e2, distanceX, distanceY);
						}
						else
						{
							selectedImage.postTranslate(-distanceX, -distanceY);
						}
					}
				}
			}
		}
		else
		{
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Returns false in every branch, whether the image or the gallery moved.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every event reaches the gesture detector first, including the ones this method then
		// ignores.
		gestureDetector.onTouchEvent(event);
		switch (event.getAction())
		{
		// Handle fling if necessary
		case MotionEvent.ACTION_UP:
			View view = getSelectedView();
			if (view instanceof MyImageView)
			{
				selectedImage = (MyImageView) view;

				float width = selectedImage.getImageWidth()
						* selectedImage.getCurrentScale();
				float height = selectedImage.getImageHeight()
						* selectedImage.getCurrentScale();
				// After release, a zoomed image is flung back so no gap shows above or below it.
				// Height 1200 with transY -900 ends at 300; screen height 800 flings 500 down.
				if ((int) width <= AppLog.screenWidth && (int) height <= AppLog.screenHeight)
				{
					break;
				}
				float[] values = new float[9];
				selectedImage.getImageMatrix().getValues(values);

				float transY = values[Matrix.MTRANS_Y];
				float bottomEdge = height + transY;

				// A positive transY is a gap above the image, so the image is flung up by that
				// amount.
				if (transY > 0)
				{
					selectedImage.fling(-transY);
				}
				if (bottomEdge < AppLog.screenHeight)
				{
					selectedImage.fling(AppLog.screenHeight - bottomEdge);
				}
			}
		}
		// The gallery's own touch handling still runs after the fling is posted.
		return super.onTouchEvent(event);
	}

}
