/*
 * Lets the MENU key close a showing popup and consume the event by returning true. Any other key,
 * or MENU while the popup is hidden, returns false so normal handling goes on.
 */
package com.prinorix.qrnotes.setting;

import android.view.KeyEvent;
import android.view.View;

final class ZHTMenuKeyListener implements View.OnKeyListener {
	final ZHTActivity activity;

	ZHTMenuKeyListener(ZHTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (activity.popupWindow.isShowing()) {
				activity.popupWindow.dismiss();
				result = true;
			}
		}
		return result;
	}
}
