/*
 * Forwards a click to the activity's showPopup, so any view it is attached to triggers that
 * action.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

final class LJBShowPopupListener implements View.OnClickListener {
	final LJBActivity activity;

	LJBShowPopupListener(LJBActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showPopup();
	}
}
