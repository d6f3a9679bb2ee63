/*
 * Applies the context-menu choice for one row by writing a new scan_count through ScanAnnalClient,
 * using the adapter's context reached through the owning AnnalContextMenuListener.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.view.MenuItem;

import com.prinorix.common.provider.ScanAnnalClient;

final class AnnalMenuItemListener implements MenuItem.OnMenuItemClickListener {

	final AnnalContextMenuListener contextListener;
	private final int scanId;
	
	AnnalMenuItemListener(AnnalContextMenuListener contextListener, int id) {
		this.contextListener = contextListener;
		this.scanId = id;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		// Item 1 writes the marker 999 and item 2 resets the count to 0; the click is reported as
		// handled either way.
		switch (item.getItemId()) {
		case 1:
			ScanAnnalClient.updateScanCount(contextListener.adapter.context, "" + scanId, 999);
			break;
		case 2:
			ScanAnnalClient.updateScanCount(contextListener.adapter.context, "" + scanId, 0);
			break;
		default:
			break;
		}
		
		return true;
	}
}
