/*
 * Closes the popup, then turns off every cell in both of the activity's maps. Map order does not
 * matter because each cell is set on its own, and setOff skips cells built without a valid entry.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

import java.util.Map;
import java.util.Set;

final class LJBSelectNoneListener implements View.OnClickListener {
	final LJBActivity activity;

	LJBSelectNoneListener(LJBActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.popup.dismiss();
		for (Map.Entry entry : (Set<Map.Entry>) activity.firstCells.entrySet()) {
			((LJBCellButton) entry.getValue()).setOff();
		}
		for (Map.Entry entry : (Set<Map.Entry>) activity.secondCells.entrySet()) {
			((LJBCellButton) entry.getValue()).setOff();
		}
	}
}
