/*
 * Builds the long-press context menu for one history row. The menu holds a single item whose
 * choice depends on the row's scan_count, and the click goes to an AnnalMenuItemListener bound to
 * the same row id.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import com.prinorix.qrnotes.R;

final class AnnalContextMenuListener implements View.OnCreateContextMenuListener {
		
	final AnnalCursorAdapter adapter;
	private final int scanCount;
	private final int scanId;
	
	AnnalContextMenuListener(AnnalCursorAdapter adapter, int count, int id) {
		this.adapter = adapter;
		this.scanCount = count;
		this.scanId = id;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AnnalMenuItemListener menuItemListener = new AnnalMenuItemListener(this, scanId); 
		// 999 is the marker value: any other count gets item id 1, and exactly 999 gets item id 2.
		// AnnalMenuItemListener switches on these ids.
		if (scanCount != 999) {
			MenuItem dontShow = menu.add(0, 1, 0, R.string.annal_context_menu_dontshow);
			dontShow.setOnMenuItemClickListener(menuItemListener);
		} else {
			MenuItem show = menu.add(0, 2, 0, R.string.annal_context_menu_show);
			show.setOnMenuItemClickListener(menuItemListener);
		}
	}
}
