/*
 * Dialog button handler for UpPWrodActivity that starts LoginActivity through an explicit Intent
 * built from the activity's context field. It neither dismisses the dialog nor finishes the
 * current screen.
 */
package com.prinorix.qrnotes.login;

import android.content.DialogInterface;
import android.content.Intent;

final class GoToLoginClickListener implements DialogInterface.OnClickListener
{
	final UpPWrodActivity activity;

	GoToLoginClickListener(UpPWrodActivity act)
	{
		this.activity=act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent();
		intent.setClass(activity.context, LoginActivity.class);
		activity.startActivity(intent);
	}
}
