/*
 * Closes the popup menu on any touch of its panel, for every event type, and returns false so the
 * touched view still gets the event.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.view.MotionEvent;
import android.view.View;

final class PopupTouchDismissListener implements View.OnTouchListener {
	final QrNotesActivity activity;

	PopupTouchDismissListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {
		// anywhere touched will dismiss the popup window
		activity.menuPopup.dismiss();
		return false;
	}
}
