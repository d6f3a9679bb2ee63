/*
 * Closes the popup, then flips each cell in both maps on its own, so cells that were on become off
 * and the reverse. toggle's guard skips cells built without a valid entry.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

import java.util.Map;
import java.util.Set;

final class ZHTToggleAllListener implements View.OnClickListener {
	final ZHTActivity activity;

	ZHTToggleAllListener(ZHTActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.popupWindow.dismiss();
		for (Map.Entry entry : (Set<Map.Entry>) activity.primaryButtons.entrySet()) {
			((ZHTCellButton) entry.getValue()).toggle();
		}
		for (Map.Entry entry : (Set<Map.Entry>) activity.secondaryButtons.entrySet()) {
			((ZHTCellButton) entry.getValue()).toggle();
		}
	}
}
