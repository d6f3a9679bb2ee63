/*
 * Lets the MENU key close a showing popup and consume the event by returning true. For every other
 * case it returns false, so normal key handling continues.
 */
package com.prinorix.qrnotes.setting;

import android.view.KeyEvent;
import android.view.View;

final class LJBMenuKeyListener implements View.OnKeyListener {
	final LJBActivity activity;

	LJBMenuKeyListener(LJBActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (activity.popup.isShowing()) {
				activity.popup.dismiss();
				result = true;
			}
		}
		return result;
	}
}
