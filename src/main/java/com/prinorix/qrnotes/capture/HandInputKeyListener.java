/*
 * Cancels the dialog on any key event, whether down or up, and returns false so the dialog still
 * runs its own key handling.
 */
package com.prinorix.qrnotes.capture;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框按键时取消对话框
 *
 */
final class HandInputKeyListener implements DialogInterface.OnKeyListener {
	final HandInputActivity activity;

	HandInputKeyListener(HandInputActivity inputActivity) {
		activity = inputActivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		dialog.cancel();
		return false;
	}
}
