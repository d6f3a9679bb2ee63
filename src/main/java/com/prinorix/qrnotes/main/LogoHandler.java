/*
 * Handles messages for the logo screen: message 500 makes LogoActivity start the main activity,
 * and any other message code is ignored.
 */
package com.prinorix.qrnotes.main;

import android.os.Handler;
import android.os.Message;

/**
 * 开场logo界面的消息处理
 */
final class LogoHandler extends Handler {
	
	final LogoActivity activity;
	
	LogoHandler(final LogoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 500:
			LogoActivity.startMainActivity(activity);
			break;
		default:
			break;
		}
	}
}
