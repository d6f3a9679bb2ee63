package com.prinorix.qrnotes.scanAnnal;

import android.view.View;

final class PopupDismissListener implements View.OnClickListener {
	final QrNotesActivity activity;

	PopupDismissListener(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// Closes the menu popup, then exits once the exit is confirmed.
		activity.menuPopup.dismiss();
		activity.resetExitState();
	}
}
