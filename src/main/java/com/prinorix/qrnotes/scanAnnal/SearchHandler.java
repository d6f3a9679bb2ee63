/*
 * Main-thread hub for QrNotesActivity's messages. Code 500 starts location tracking when a network
 * is up and otherwise retries in 60 seconds. Code 1 closes the progress dialog and reruns the list
 * filter with the current search text. Code 3 shows all records as share text in a dialog, or a
 * notice when the list is empty.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Filter;

import com.prinorix.common.image.NetUtils;
import com.prinorix.common.views.DialogBuilder;
import com.prinorix.qrnotes.R;

final class SearchHandler extends Handler {
	final QrNotesActivity activity;

	SearchHandler(final QrNotesActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 500:
			// check network status
			if (NetUtils.isNetworkAvailable(activity.context)) {
				activity.sendBroadcast(new Intent("gps_location_start"));
			} else {
				// Each retry waits 60000 ms, so without a network this repeats every minute until
				// onDestroy removes code 500.
				Message m = activity.handler.obtainMessage(500);
				activity.handler.sendMessageDelayed(m, 60000L);
			}
			break;
		case 1:
			activity.progressDialog.cancel();

			Filter filter = activity.adapter.getFilter();
			if (activity.searchInput == null
					|| TextUtils.isEmpty(activity.searchInput.getText())) {
				filter.filter("", activity.listView);
			} else {
				filter.filter(activity.searchInput.getText(), activity.listView);
			}
			break;
		case 3:
			if (activity.adapter == null) {
				return;
			}

			if (activity.adapter.getCount() <= 0) {
				activity.showMessage(R.string.qrnotes_no_share);
				return;
			}

			String text = activity.adapter.buildShareText();
			DialogBuilder builder = new DialogBuilder(activity.context);
			builder.setTitle(R.string.qrnotes_share);
			builder.setMessage(text);
			builder.setPositiveButton(R.string.qrnotes_share_ok,
					new NoOpDialogListener(this));
			builder.create().show();
			break;
		default:
			break;
		}
	}
}
