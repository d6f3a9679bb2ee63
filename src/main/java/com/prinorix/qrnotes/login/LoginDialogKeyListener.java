/*
 * Back-key handler for LoginActivity's dialog. On the key-down of Back it cancels the dialog,
 * signals MainService and marks the activity cancelled; it returns false, so the event is never
 * consumed.
 */
package com.prinorix.qrnotes.login;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.prinorix.qrnotes.main.MainService;

final class LoginDialogKeyListener implements DialogInterface.OnKeyListener
{
	final LoginActivity activity;

	LoginDialogKeyListener(LoginActivity act)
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
		activity.cancelled = true;
		return false;
	}
}
