/*
 * Cancels the activity's progress dialog on any key event, down or up, yet returns false so the
 * dialog still handles the key itself.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogCancelKeyListener implements DialogInterface.OnKeyListener {
	final QrNotesActivity activity;

	DialogCancelKeyListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		// cancel
		activity.progressDialog.cancel();
		return false;
	}
}
