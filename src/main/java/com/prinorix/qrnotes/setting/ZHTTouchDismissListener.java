/*
 * Dismisses the activity's popup on any touch it receives. It returns false so the view still
 * handles the touch itself.
 */
package com.prinorix.qrnotes.setting;

import android.view.MotionEvent;
import android.view.View;

final class ZHTTouchDismissListener implements View.OnTouchListener {
	final ZHTActivity activity;

	ZHTTouchDismissListener(ZHTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		activity.popupWindow.dismiss();
		return false;
	}
}
