/*
 * Deletes the records named by ids through ScanAnnalClient on a background thread, then posts
 * message 1 so the activity refreshes its list on the main thread.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.os.Message;

import com.prinorix.common.provider.ScanAnnalClient;

final class UpdateThread extends Thread {
	final QrNotesActivity activity;
	
	private String ids;

	UpdateThread(final QrNotesActivity activity, final String ids) {
		this.activity = activity;
		this.ids = ids;
	}

	@Override
	public final void run() {
		ScanAnnalClient.deleteRecords(activity.context.getApplicationContext(),
				this.ids);
		
		Message msg = new Message();
		msg.what = 1;
		
		activity.handler.sendMessage(msg);
	}
}
