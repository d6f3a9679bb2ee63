/*
 * Switches the Main activity's left and right panels by message code: 1 hides the left, 2 shows
 * the left and hides the right, 3 hides the right, and 4 shows the right only when NetUtils
 * reports a network.
 */
package com.prinorix.qrnotes.main;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.prinorix.common.image.NetUtils;

final class MainHandler extends Handler {
	final Main activity;

	MainHandler(final Main activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			// check network status
			if (NetUtils.isNetworkAvailable(activity)) {
				activity.rightPanel.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			activity.leftPanel.setVisibility(View.GONE);
			break;
		case 2:
			activity.leftPanel.setVisibility(View.VISIBLE);
			activity.rightPanel.setVisibility(View.GONE);
			break;
		case 3:
			activity.rightPanel.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

}
