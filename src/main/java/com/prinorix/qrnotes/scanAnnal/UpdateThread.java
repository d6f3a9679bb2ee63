package com.prinorix.qrnotes.scanAnnal;

import android.os.Message;

import com.prinorix.common.provider.ScanAnnalClient;

final class UpdateThread extends Thread {
	final QrNotesActivity activity;
	
	private String address;

	UpdateThread(final QrNotesActivity activity, final String address) {
		this.activity = activity;
		this.address = address;
	}

	@Override
	public final void run() {
		// Runs off the main thread; the UI is only updated through message 1 on the activity
		// handler.
		ScanAnnalClient.deleteRecords(activity.context.getApplicationContext(),
				this.address);
		
		Message msg = new Message();
		msg.what = 1;
		
		activity.handler.sendMessage(msg);
	}
}
