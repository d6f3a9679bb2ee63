/*
 * Confirm handler for the delete prompt: hands the adapter's checked ids to a new UpdateThread,
 * closes the dialog and shows progress until handler code 1 cancels it.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.DialogInterface;

final class StartSyncListener implements DialogInterface.OnClickListener {
	final QrNotesActivity activity;

	StartSyncListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		activity.syncThread = new UpdateThread(activity,
				activity.adapter.getCheckedIds());
		activity.syncThread.start();
		dialog.dismiss();

		// show progress
		activity.progressDialog.showAnimated();
	}
}
