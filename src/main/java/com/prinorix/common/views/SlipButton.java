/*
 * Slide switch drawn from on, off and thumb bitmaps, centred in the view, that reports state
 * changes to a BooleanCallback. onTouch follows the finger and, on release or cancel, sets checked
 * by which half of the switch the touch falls in. It calls the listener only when the state
 * actually changed. onDraw derives leftOffset and top from the view size and draws the background
 * and thumb. setChecked changes the state without calling the listener, and the new look appears
 * on the next draw.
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

public class SlipButton extends View implements View.OnTouchListener {
	private Bitmap offBitmap;
	private Bitmap onBitmap;
	private Bitmap thumbBitmap;
	private BooleanCallback listener;
	private boolean checked = false;
	private boolean pressed = false;
	private float touchX = 0;
	private float leftOffset = 0;
	private float top = 0;
	private boolean flipPending;
	private Rect leftRect;
	private Rect rightRect;

	public SlipButton(Context context) {
		super(context);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		listener = null;
		onBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.on);
		offBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.off);
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.slip);
		leftRect = new Rect(0, 0, thumbBitmap.getWidth(), thumbBitmap
				.getHeight());
		rightRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(), 0,
				offBitmap.getWidth(), thumbBitmap.getHeight());
		setOnTouchListener(this);
	}

	public final void setOnToggleListener(BooleanCallback listener) {
		this.listener = listener;
	}

	public final void setChecked(boolean checked) {
		// Setting true makes the next onDraw show the on background with the thumb at the right,
		// then clears itself; no redraw is requested here.
		flipPending = checked;
		this.checked = checked;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = 0;
		super.onDraw(canvas);
		Matrix m = new Matrix();
		Paint paint = new Paint();
		top = (getHeight() - onBitmap.getHeight()) / 2.0f;
		// Horizontal centring offset of the switch, floored at 0 when the view is narrower than
		// the bitmap: a view 200 wide and a bitmap 120 wide give 40.
		leftOffset = (getWidth() - onBitmap.getWidth()) / 2.0f;
		if (leftOffset < 0) {
			leftOffset = 0;
		}
		if (touchX < leftOffset + onBitmap.getWidth() / 2) {
			left = (touchX - thumbBitmap.getWidth() / 2) + leftOffset;
			canvas.drawBitmap(offBitmap, leftOffset, top, paint);
		} else {
			left = (leftOffset + onBitmap.getWidth() - thumbBitmap.getWidth());
			canvas.drawBitmap(onBitmap, leftOffset, top, paint);
		}
		// While pressed, left is measured from the switch's own left edge, so leftOffset is taken
		// off the finger's x. With leftOffset 40, thumb 30 and touchX 100, left is 100 - 15 - 40 =
		// 45.
		if (pressed) {
			if (touchX >= leftOffset + onBitmap.getWidth()) {
				left = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else if (touchX < leftOffset) {
				left = 0.0F;
			} else {
				left = touchX - thumbBitmap.getWidth() / 2 - leftOffset;
			}
		} else {
			if (checked) {
				left = rightRect.left;
				canvas.drawBitmap(onBitmap, leftOffset, top, paint);
			} else {
				left = leftRect.left;
			}
		}
		if (flipPending) {
			canvas.drawBitmap(onBitmap, leftOffset, top, paint);
			left = rightRect.left;
			flipPending = !flipPending;
		}

		// Keeps the thumb inside the switch before it is shifted by leftOffset into view
		// coordinates.
		if (left < 0) {
			left = 0;
		} else if (left > (onBitmap.getWidth() - thumbBitmap.getWidth())) {
			left = onBitmap.getWidth() - thumbBitmap.getWidth();
		}
		canvas.drawBitmap(thumbBitmap, left + leftOffset, top, paint);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (event.getX() < leftOffset || event.getY() < top) {
				// touches left of or above the switch are not rejected here
			}
			// When the switch is centred, the bitmap size plus twice each offset equals the view's
			// width and height, so only presses outside the view are refused.
			if (event.getX() > onBitmap.getWidth() + leftOffset * 2
					|| event.getY() > top * 2 + onBitmap.getHeight()) {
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
			if (touchX >= leftOffset + onBitmap.getWidth() / 2) {
				touchX = leftOffset + onBitmap.getWidth()
						- thumbBitmap.getWidth() / 2;
				checked = true;
			} else {
				touchX = touchX - thumbBitmap.getWidth() / 2 - leftOffset;
				checked = false;
			}
			// The callback fires only on a real change, so a tap that leaves the state as it was
			// stays silent.
			if (listener != null && wasChecked != checked) {
				listener.onResult(checked);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			pressed = false;
			boolean wasChecked = checked;
			// Release uses the lift x from the event, not the last tracked touchX.
			if (event.getX() >= leftOffset + onBitmap.getWidth() / 2) {
				touchX = leftOffset + onBitmap.getWidth()
						- thumbBitmap.getWidth() / 2;
				checked = true;
			} else {
				touchX = touchX - thumbBitmap.getWidth() / 2 - leftOffset;
				checked = false;
			}
			if (listener != null && wasChecked != checked) {
				listener.onResult(checked);
			}
			break;
		}
		}
		invalidate();
		// Consuming every accepted event keeps the rest of the gesture coming to this listener.
		return true;
	}
}
