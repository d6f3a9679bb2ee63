/*
 * Confirm handler for the export prompt: starts an UpdateThread over every id in the adapter to
 * delete those records, then closes the dialog and shows progress.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.DialogInterface;

final class ResyncListener implements DialogInterface.OnClickListener {
	final QrNotesActivity activity;

	ResyncListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		activity.syncThread = new UpdateThread(activity,
				activity.adapter.getAllIds());
		activity.syncThread.start();
		dialog.dismiss();
		
		// show progress
		activity.progressDialog.showAnimated();
	}
}
