/*
 * Closes the result activity's popup menu when the Menu key arrives while the popup is showing,
 * and consumes that event; every other key event passes on unconsumed.
 */
package com.prinorix.qrnotes.capture;

import android.view.KeyEvent;
import android.view.View;

/**
 * result页面，menu菜单显示时，按下menu键隐藏菜单对话框
 */
final class MenuKeyDismissListener implements View.OnKeyListener {
	final DecodeResultActivity activity;

	MenuKeyDismissListener(DecodeResultActivity resultActivity) {
		activity = resultActivity;
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_MENU && activity.menuPopup.isShowing()) {
			activity.menuPopup.dismiss();
			consumed = true;
		}

		return consumed;
	}
}
