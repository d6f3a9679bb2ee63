/*
 * Lets the menu key close the popup menu while its panel has focus. The key counts as consumed
 * only when the popup was showing and got dismissed; otherwise it passes on.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.view.KeyEvent;
import android.view.View;

final class MenuKeyListener implements View.OnKeyListener {
	final QrNotesActivity activity;

	MenuKeyListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isDispathed = false;
		// handle menu key press
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (activity.menuPopup.isShowing()) {
				// dismiss
				activity.menuPopup.dismiss();
				isDispathed = true;
			}
		}

		return isDispathed;
	}
}
