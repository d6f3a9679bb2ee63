/*
 * Click handler for a row's checkbox: it flips the row id's membership in the shared
 * AnnalCursorAdapter.checkedIds map, then broadcasts the new selection count through the adapter.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.view.View;

import com.prinorix.common.base.AppLog;

final class AnnalCheckListener implements View.OnClickListener{

	final AnnalCursorAdapter adapter;
	private final int scanId;
	
	AnnalCheckListener(AnnalCursorAdapter adapter, int id) {
		this.adapter = adapter;
		this.scanId = id;
	}
	
	@Override
	public final void onClick(View v) {
		// Negative ids are ignored entirely, so there is no map change and no broadcast.
		if (scanId >= 0) {
			// This uses the same lock as the adapter's own map updates.
			synchronized (AnnalCursorAdapter.checkedIds) {
				if (AnnalCursorAdapter.checkedIds.containsKey(scanId)) {
					AnnalCursorAdapter.checkedIds.remove(scanId);
					AppLog.log(1, "checkedChange remove key: " + scanId);
				} else {
					AnnalCursorAdapter.checkedIds.put(scanId, true);
					AppLog.log(1, "checkedChange put key: " + scanId);
				}
			}
			adapter.sendRefreshBroadcast();
		}
	}
}
