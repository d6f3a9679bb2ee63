package com.prinorix.qrnotes.capture;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 对话框按键时取消对话框
 *
 */
final class HandInputKeyListener implements DialogInterface.OnKeyListener {
	final HandInputActivity activity;

	HandInputKeyListener(HandInputActivity handinputactivity) {
		activity = handinputactivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialoginterface, int i,
			KeyEvent keyevent) {
		// Any key cancels the dialog; false lets the dialog still handle the key.
		dialoginterface.cancel();
		return false;
	}
}
