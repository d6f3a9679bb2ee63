/*
 * A dialog in the app's dialog style that, when the back key goes down, reports it to an optional
 * listener as a negative-button click and then runs the normal back handling.
 */
package com.prinorix.common.views;

import com.prinorix.qrnotes.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 监听返回键的dialog
 * 
 */
public final class BackKeyDialog extends Dialog {

	private DialogInterface.OnClickListener backListener;

	public BackKeyDialog(Context context) {
		super(context, R.style.Ctrl_DialogStyle);
	}

	/**
	 * 返回键事件
	 * 
	 * @param listener
	 */
	public final void setBackListener(DialogInterface.OnClickListener listener) {
		backListener = listener;
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backListener != null) {
				// Passes this dialog and BUTTON_NEGATIVE, so the listener sees a back press the
				// same way as a negative-button click.
				backListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			}
		}
		// Runs after the listener, so the default back behaviour still applies.
		return super.onKeyDown(keyCode, event);
	}

}
