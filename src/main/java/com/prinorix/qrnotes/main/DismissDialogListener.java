/*
 * Dialog button handler that closes its dialog, whichever button was pressed, and does nothing
 * else.
 */
package com.prinorix.qrnotes.main;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final Main activity;
	
	DismissDialogListener(final Main activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
