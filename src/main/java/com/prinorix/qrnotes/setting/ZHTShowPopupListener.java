/*
 * Forwards a click to the activity's showPopup, which lists the on cells in a dialog.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

final class ZHTShowPopupListener implements View.OnClickListener {
	final ZHTActivity activity;

	ZHTShowPopupListener(ZHTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showPopup();
	}
}
