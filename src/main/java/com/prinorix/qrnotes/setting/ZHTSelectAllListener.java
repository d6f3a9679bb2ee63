/*
 * Closes the popup, then turns on every cell in both of the activity's maps. Map order does not
 * matter because each cell is set on its own, and setOn skips cells built without a valid entry.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

import java.util.Map;
import java.util.Set;

final class ZHTSelectAllListener implements View.OnClickListener {
	final ZHTActivity activity;

	ZHTSelectAllListener(ZHTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.popupWindow.dismiss();
		for (Map.Entry entry : (Set<Map.Entry>) activity.primaryButtons.entrySet()) {
			((ZHTCellButton) entry.getValue()).setOn();
		}
		for (Map.Entry entry : (Set<Map.Entry>) activity.secondaryButtons.entrySet()) {
			((ZHTCellButton) entry.getValue()).setOn();
		}
	}
}
