/*
 * Dialog button handler for UpPWrodActivity that closes the dialog and then finishes the activity,
 * so the user leaves the change-password screen.
 */
package com.prinorix.qrnotes.login;

import android.content.DialogInterface;

final class DismissAndFinishClickListener implements DialogInterface.OnClickListener
{
	final UpPWrodActivity activity;

	DismissAndFinishClickListener(UpPWrodActivity act)
	{
		this.activity=act;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		activity.finish();//直接结束用户修改密码界面
	}
}
