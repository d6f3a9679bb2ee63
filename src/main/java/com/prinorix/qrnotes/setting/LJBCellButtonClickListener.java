/*
 * On click, flips the cell's state and resets its text and colors, the same steps as toggle
 * without its entry check. v is expected to be that same cell.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

final class LJBCellButtonClickListener implements View.OnClickListener {
	final LJBCellButton cellButton;

	LJBCellButtonClickListener(LJBCellButton cellButton) {
		super();
		this.cellButton = cellButton;
	}

	@Override
	public final void onClick(View v) {
		cellButton.state = cellButton.state == 0 ? 1 : 0;
		((LJBCellButton) v).setText(cellButton.entry[cellButton.state]);
		cellButton.refreshAppearance();
	}
}
