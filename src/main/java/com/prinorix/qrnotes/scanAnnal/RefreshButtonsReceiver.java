/*
 * Listens for the adapter's selection-count broadcast and swaps the activity's views. A positive
 * count shows the batch scan panel and hides the bottom bar, while zero brings the bar back; in
 * both cases the count text shows the number.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class RefreshButtonsReceiver extends BroadcastReceiver {

	final QrNotesActivity activity;
	RefreshButtonsReceiver(QrNotesActivity activity) {
		this.activity = activity;
	}

	RefreshButtonsReceiver(QrNotesActivity activity, byte marker) {
		this(activity);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Intents with any other action are ignored.
		if (intent != null && intent.getAction().equals("scanannal_refresh_buttons")) {
			int result = intent.getIntExtra("result", 0);
			if (result > 0) {
				activity.scanPanel.setVisibility(View.VISIBLE);
				activity.bottomBar.setVisibility(View.GONE);
			} else {
				activity.scanPanel.setVisibility(View.GONE);
				activity.bottomBar.setVisibility(View.VISIBLE);
			}
			activity.countText.setText("" + result);
		}
	}
}
