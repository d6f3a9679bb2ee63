/*
 * Dispatches clicks on the result background's context menu to the owning activity by item id.
 */
package com.prinorix.qrnotes.capture;

import android.os.Message;
import android.view.MenuItem;

/**
 * result界面，长按对话框背景后，弹出操作菜单栏，本类处理点击菜单条目事件
 */
final class ResultContextMenuItemListener implements MenuItem.OnMenuItemClickListener {
	final ResultContextMenuListener owner;

	ResultContextMenuItemListener(ResultContextMenuListener menuListener) {
		owner = menuListener;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;

		case 0: // '\0'
			Message message = new Message();
			message.what = 15;
			// Message 15 is posted to the activity's handler with a 10 ms delay instead of being
			// handled inline.
			owner.activity.handler.sendMessageDelayed(message, 10L);
			break;

		case 1: // '\001'
			owner.activity.copyContent();
			break;

		case 2: // '\002'
			// For id 2, the clicked item itself is passed on to the activity.
			owner.activity.openUrlMenuItem(item);
			break;
		}
		// Every click is reported as handled, including ids that match no case.
		return true;
	}
}
