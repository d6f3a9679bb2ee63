/*
 * Dismisses the activity's popup on any touch it receives. It returns false so the view still
 * handles the touch itself.
 */
package com.prinorix.qrnotes.setting;

import android.view.MotionEvent;
import android.view.View;

final class LJBTouchDismissListener implements View.OnTouchListener {
	final LJBActivity activity;

	LJBTouchDismissListener(LJBActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		activity.popup.dismiss();
		return false;
	}
}
