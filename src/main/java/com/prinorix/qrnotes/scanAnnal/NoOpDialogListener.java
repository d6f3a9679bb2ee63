/*
 * Share-dialog button handler whose click does nothing; the SearchHandler it receives is only
 * stored.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	final SearchHandler handler;

	NoOpDialogListener(final SearchHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
