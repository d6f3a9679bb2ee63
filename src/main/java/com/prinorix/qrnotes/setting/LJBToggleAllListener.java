/*
 * Closes the popup, then flips each cell in both maps on its own, so cells that were on become off
 * and the reverse. setOff-style guards in toggle skip invalid cells.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

import java.util.Map;
import java.util.Set;

final class LJBToggleAllListener implements View.OnClickListener {
	final LJBActivity activity;

	LJBToggleAllListener(LJBActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.popup.dismiss();
		for (Map.Entry entry : (Set<Map.Entry>) activity.firstCells.entrySet()) {
			((LJBCellButton) entry.getValue()).toggle();
		}
		for (Map.Entry entry : (Set<Map.Entry>) activity.secondCells.entrySet()) {
			((LJBCellButton) entry.getValue()).toggle();
		}
	}
}
