/*
 * Dismisses the clicked dialog, then calls Main.startLogin with the activity's context, an empty
 * string and null, whichever button was pressed.
 */
package com.prinorix.qrnotes.main;

import android.content.DialogInterface;

final class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final Main activity;

	ConfirmDialogListener(final Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();

		// After the dialog closes, opens the login screen.
		activity.startLogin(activity.context, "", null);
	}
}
