/*
 * Dialog button handler that only dismisses the dialog. The held UpPWrodActivity is never used,
 * and the screen stays open.
 */
package com.prinorix.qrnotes.login;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	final UpPWrodActivity activity;

	DismissClickListener(UpPWrodActivity act)
	{
		this.activity=act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
