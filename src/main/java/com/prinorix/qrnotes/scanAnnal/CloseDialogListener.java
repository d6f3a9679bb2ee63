/*
 * Cancel-button handler for the delete prompt in QrNotesActivity; closing the dialog is its only
 * effect, so no records are removed.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.DialogInterface;

final class CloseDialogListener implements DialogInterface.OnClickListener {
	final QrNotesActivity activity;

	CloseDialogListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		dialog.dismiss();
	}
}
