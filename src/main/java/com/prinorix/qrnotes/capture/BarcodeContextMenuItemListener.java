/*
 * Handles a chosen item from the menu built by BarcodeContextMenuListener. It dispatches on the
 * item id to methods of that listener's DecodeResultActivity and passes along the image tag
 * captured when the menu was created.
 */
package com.prinorix.qrnotes.capture;

import com.prinorix.qrnotes.R;

import android.text.TextUtils;
import android.view.MenuItem;

import com.prinorix.common.image.ImageCache;
import com.prinorix.common.views.DialogBuilder;

/**
 * result界面，长按"解码内容"后，弹出操作菜单栏，本类处理点击菜单条目事件
 */
final class BarcodeContextMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final BarcodeContextMenuListener owner;
	/**
	 * Tag of the view the menu was opened on; the string tag_barcode_image marks the barcode image
	 * and gates the save action below.
	 */
	private final String tag;

	BarcodeContextMenuItemListener(BarcodeContextMenuListener menuListener, String imageTag) {
		owner = menuListener;
		tag = imageTag;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;

		case 0: // '\0'
			owner.activity.showImageDetail(tag);
			break;

		case 1: // '\001'
			// Saving happens only for the barcode image itself; for any other tag, item 1 does
			// nothing.
			if ("tag_barcode_image".equals(tag)) {
				DecodeResultActivity resultActivity = owner.activity;
				String savedPath = ImageCache.saveBitmapFile(
						resultActivity.scanRecord.getFileName(),
						resultActivity.scanRecord.bitmap);
				// A null or empty path from saveBitmapFile counts as failure and shows an error
				// instead of the success dialog.
				if (TextUtils.isEmpty(savedPath)) {
					resultActivity.showMessage(com.prinorix.qrnotes.R.string.error_barcode_image_save);
				} else {
					DialogBuilder dialogBuilder = new DialogBuilder(owner.activity.context);
					dialogBuilder.setTitle(R.string.img_save_success);
					// The dialog text is the success string followed directly by the saved path.
					dialogBuilder.setMessage((new StringBuilder(
							String.valueOf(owner.activity.context
									.getString(com.prinorix.qrnotes.R.string.barcode_image_save_success))))
							.append(savedPath).toString());
					// 对话框的"好"按钮
					dialogBuilder.setPositiveButton(
									com.prinorix.qrnotes.R.string.button_ok,
									new NoOpDialogClickListener(this));
					dialogBuilder.create().show();
				}
			}
			break;

		case 2: // '\002'
			owner.activity.shareRecord(tag);
			break;

		case 3: // '\003'
			owner.activity.removePhotos(tag);
			break;
		}
		// Every click is reported as consumed, including ids that match no case.
		return true;
	}
}
