/*
 * Builds the context menu for the result background: fixed items with ids 0 and 1 come first,
 * followed by whatever the activity adds in addUrlMenuItems, and all of them share one
 * ResultContextMenuItemListener.
 */
package com.prinorix.qrnotes.capture;

import com.prinorix.qrnotes.R;

import android.view.ContextMenu;
import android.view.View;

/**
 * result界面，长按对话框背景后，弹出操作菜单栏，本类为操作菜单栏组件的生成事件
 */
final class ResultContextMenuListener implements View.OnCreateContextMenuListener {
	final DecodeResultActivity activity;

	ResultContextMenuListener(DecodeResultActivity resultActivity) {
		activity = resultActivity;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		com.prinorix.qrnotes.capture.ResultContextMenuItemListener itemListener = new ResultContextMenuItemListener(
				this);
		menu.add(0, 0, 0,
				com.prinorix.qrnotes.R.string.result_menu_add_note)
				.setOnMenuItemClickListener(itemListener);
		menu.add(0, 1, 0,
				com.prinorix.qrnotes.R.string.result_menu_share_image)
				.setOnMenuItemClickListener(itemListener);
		// The activity receives both the menu and the shared listener, so the items it adds
		// dispatch through the same switch.
		activity.addUrlMenuItems(menu,
				itemListener);
	}

}
