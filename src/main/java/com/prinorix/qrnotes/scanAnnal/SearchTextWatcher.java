/*
 * Debounces searching: each edit drops any pending message 1 and posts a new one 500 ms later, so
 * the list refilters once typing pauses. Typing three letters quickly posts three messages, but
 * only the last one survives.
 */
package com.prinorix.qrnotes.scanAnnal;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	final QrNotesActivity activity;

	SearchTextWatcher(final QrNotesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// remove messages
		if (activity.handler.hasMessages(1)) {
			activity.handler.removeMessages(1);
		}

		Message msg = new Message();
		msg.what = 1;

		activity.handler.sendMessageDelayed(msg, 500);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// nothing todo here
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// nothing todo here
	}
}
