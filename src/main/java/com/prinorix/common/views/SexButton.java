/*
 * Draws a two-state slide switch from three bitmaps, one background per state plus a thumb, and
 * follows a drag of the thumb through its own touch listener. onTouch records the touch x and
 * pressed state, and on release or cancel sets checked by which half of the background the touch
 * is in. onDraw then picks the background and clamps the thumb between the two ends. The
 * backgrounds are drawn at x 0 and centred vertically, and the top offset stored by the last draw
 * is used to hit-test the next press.
 */
package com.prinorix.common.views;

import com.prinorix.qrnotes.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SexButton extends View implements View.OnTouchListener {
	private Bitmap offBitmap;
	private Bitmap onBitmap;
	private Bitmap thumbBitmap;
	private GalleryListener listener;
	private boolean checked = false;
	private boolean pressed = false;
	private float touchX;
	private float top = 0;
	private boolean flipPending;
	private Rect leftRect;
	private Rect rightRect;

	public SexButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SexButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		listener = null;
		offBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sex_bg_male);
		onBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sex_bg_female);
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.sex_manager);
		// Thumb rest positions: flush left when unchecked, flush right against the background's
		// right edge when checked.
		leftRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap
				.getHeight());
		rightRect = new Rect(onBitmap.getWidth() - thumbBitmap.getWidth(), 0,
				onBitmap.getWidth(), thumbBitmap.getHeight());

		this.setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = 0;
		super.onDraw(canvas);
		Matrix m = new Matrix();
		Paint paint = new Paint();
		top = (getHeight() - onBitmap.getHeight()) / 2.0f;
		// The background follows the side of the half-way point that touchX is on: with a
		// background 100 wide, touchX 30 shows the off image and touchX 60 the on image.
		if (touchX < offBitmap.getWidth() / 2) {
			left = touchX - thumbBitmap.getWidth() / 2;
			canvas.drawBitmap(offBitmap, 0, top, paint);
		} else {
			left = offBitmap.getWidth() - thumbBitmap.getWidth();
			canvas.drawBitmap(onBitmap, 0, top, paint);
		}
		// While pressed, the thumb follows the finger, centred on touchX; otherwise it snaps to
		// the rest position for checked.
		if (pressed) {
			if (touchX >= offBitmap.getWidth()) {
				left = offBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else if (touchX < 0.0F) {
				left = 0.0F;
			} else {
				left = touchX - thumbBitmap.getWidth() / 2;
			}
		} else {
			if (checked) {
				left = rightRect.left;
				canvas.drawBitmap(onBitmap, 0, top, paint);
			} else {
				left = leftRect.left;
			}
		}
		if (flipPending) {
			canvas.drawBitmap(onBitmap, 0, top, paint);
			left = rightRect.left;
			flipPending = !flipPending;
		}

		// The final clamp keeps the thumb within the background, between 0 and the background
		// width minus the thumb width.
		if (left < 0) {
			left = 0;
		} else if (left > (offBitmap.getWidth() - thumbBitmap.getWidth())) {
			left = offBitmap.getWidth() - thumbBitmap.getWidth();
		}
		canvas.drawBitmap(thumbBitmap, left, top, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press above, below or right of the background returns false, so later events of
			// that gesture are not delivered here.
			if (event.getY() < top || event.getX() > offBitmap.getWidth()
					|| event.getY() > top + offBitmap.getHeight()) {
				return false;
			}
			pressed = true;
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			touchX = event.getX();
			break;
		case MotionEvent.ACTION_CANCEL: {
			pressed = false;
			boolean wasChecked = checked;
			// a cancelled gesture decides by the last tracked position
			if (touchX >= offBitmap.getWidth() / 2) {
				touchX = offBitmap.getWidth() - thumbBitmap.getWidth() / 2;
				checked = true;
			} else {
				touchX -= thumbBitmap.getWidth() / 2;
				checked = false;
			}
			if (listener != null && wasChecked != checked) {
				GalleryListener current = listener;
				boolean result = checked;
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			pressed = false;
			boolean wasChecked = checked;
			// Release decides by where the finger lifts: with a background 100 wide and a thumb 40
			// wide, lifting at 60 checks and parks touchX at 80, while lifting at 30 unchecks.
			if (event.getX() >= offBitmap.getWidth() / 2) {
				touchX = offBitmap.getWidth() - thumbBitmap.getWidth() / 2;
				checked = true;
			} else {
				touchX -= thumbBitmap.getWidth() / 2;
				checked = false;
			}
			if (listener != null && wasChecked != checked) {
				GalleryListener current = listener;
				boolean result = checked;
			}
			break;
		}
		}
		// Every accepted event triggers a redraw, so the thumb follows moves.
		invalidate();
		return true;
	}
}
