/*
 * Cancels the activity's shared progress dialog, not the dialog argument, on any key event, and
 * returns false so normal key handling continues.
 */
package com.prinorix.qrnotes.capture;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * progressDialog，按下键盘键时的响应事件，此处为取消progressDialog
 */
final class ProgressDialogKeyListener implements DialogInterface.OnKeyListener {
	final DecodeResultActivity activity;

	ProgressDialogKeyListener(DecodeResultActivity resultActivity) {
		activity = resultActivity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		activity.dialog.cancel();
		return false;
	}
}
