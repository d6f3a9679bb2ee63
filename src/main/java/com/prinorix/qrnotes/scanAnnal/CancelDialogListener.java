/*
 * Cancel-button handler for the export prompt in QrNotesActivity; it only dismisses the dialog, so
 * no records are touched.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final QrNotesActivity activity;

	CancelDialogListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		dialog.dismiss();
	}
}
