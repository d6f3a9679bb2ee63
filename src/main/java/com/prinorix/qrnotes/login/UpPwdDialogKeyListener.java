/*
 * Back-key handler for UpPWrodActivity's progress dialog. On Back key-down it cancels the dialog
 * and signals MainService, returning false. It sets no cancelled flag, and
 * UpPWrodActivity.onNetResult has none to check.
 */
package com.prinorix.qrnotes.login;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.prinorix.qrnotes.main.MainService;

/**
 * 取消修改密码时的回调
 *
 */
final class UpPwdDialogKeyListener implements DialogInterface.OnKeyListener
{
	final UpPWrodActivity activity;

	UpPwdDialogKeyListener(UpPWrodActivity act)
	{
		this.activity = act;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		// Only Back cancels, once, when it goes down.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		dialog.cancel();
		MainService.notifyTaskReady();
		return false;
	}
}
