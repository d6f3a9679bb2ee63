/*
 * Builds the long-press context menu for a result view, choosing items by the view's tag. Every
 * item is wired to one BarcodeContextMenuItemListener that shares this activity and tag.
 */
package com.prinorix.qrnotes.capture;

import com.prinorix.qrnotes.R;

import android.view.ContextMenu;
import android.view.View;

/**
 * result界面，长按"解码内容"后，弹出操作菜单栏，本类为操作菜单栏组件的生成事件
 */
final class BarcodeContextMenuListener implements View.OnCreateContextMenuListener {
	final DecodeResultActivity activity;
	private final String tag;

	BarcodeContextMenuListener(DecodeResultActivity resultActivity,
			String imageTag) {
		activity = resultActivity;
		tag = imageTag;
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		BarcodeContextMenuItemListener itemListener = new BarcodeContextMenuItemListener(
				this, tag);
		// The barcode image tag gets item ids 1 and 2; any other tag gets ids 0, 2 and 3. So the
		// item listener sees id 1 only from the image view, and ids 0 and 3 only from other views.
		if (!"tag_barcode_image".equals(tag)) {
			menu
					.add(0, 0, 0, com.prinorix.qrnotes.R.string.result_menu_copy)
					.setOnMenuItemClickListener(itemListener);
		}
		if ("tag_barcode_image".equals(tag)) {
			menu
					.add(0, 1, 0, com.prinorix.qrnotes.R.string.result_menu_save)
					.setOnMenuItemClickListener(itemListener);
		}
		// Id 2 is added whatever the tag is.
		menu
				.add(0, 2, 0, com.prinorix.qrnotes.R.string.result_menu_download)
				.setOnMenuItemClickListener(itemListener);
		if (!"tag_barcode_image".equals(tag)) {
			menu
					.add(0, 3, 0, com.prinorix.qrnotes.R.string.result_menu_search)
					.setOnMenuItemClickListener(itemListener);
		}
	}
}
