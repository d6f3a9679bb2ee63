/*
 * Forwards results posted to this handler to the listener that MainService has registered for the
 * matching service action. Nothing happens when MainService.notified is set or no listener is
 * found. Codes 104, 902 and 903 all go to the SERVICE_AC_RETRIEVE listener, 900 and 901 to
 * SERVICE_AC_WMYINFO and 808 to SERVICE_AC_UPPWROD, each passing its own code as the first
 * argument. 505 sends a fixed 1, while 501 and 502 forward arg1. In every case msg.obj is passed
 * on as it came.
 */
package com.prinorix.qrnotes.main;

import android.os.Handler;
import android.os.Message;

import com.prinorix.common.base.ServiceAction;
import com.prinorix.common.base.NetResultListener;

final class ServiceMessageHandler extends Handler {
	
	@Override
	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);

		NetResultListener listener = null;

		// super.handleMessage runs first for every code; codes not listed reach default and are
		// dropped.
		switch (msg.what) {
		case 104:
			if (!MainService.notified) {
				listener = MainService.findListener(ServiceAction.SERVICE_AC_RETRIEVE);
				if (listener != null) {
					listener.onNetResult(104, msg.obj);
				}
			}
			break;
		// 501 and 502 pass on the status in arg1 and the answer in obj.
		case 501:
			if (!MainService.notified) {
				listener = MainService
						.findListener(ServiceAction.SERVICE_AC_PRODUCTRESULT);
				if (listener != null) {
					listener.onNetResult(msg.arg1, msg.obj);
				}
			}
			break;
		case 502:
			if (!MainService.notified) {
				listener = MainService.findListener(ServiceAction.SERVICE_AC_HANDINPUT);
				if (listener != null) {
					listener.onNetResult(msg.arg1, msg.obj);
				}
			}
			break;
		case 505:
			if (!MainService.notified) {
				listener = MainService
						.findListener(ServiceAction.SERVICE_AC_UPDATEPRODUCT);
				if (listener != null) {
					listener.onNetResult(1, msg.obj);
				}
			}
			break;
		case 808:// 密码修改
			if (!MainService.notified) {
				listener = MainService.findListener(ServiceAction.SERVICE_AC_UPPWROD);
				if (listener != null) {
					listener.onNetResult(808, msg.obj);
				}
			}
			break;

		case 903:
			if (!MainService.notified) {
				listener = MainService.findListener(ServiceAction.SERVICE_AC_RETRIEVE);
				if (listener != null) {
					listener.onNetResult(903, msg.obj);
				}
			}
			break;
		case 902:
			if (!MainService.notified) {
				listener = MainService.findListener(ServiceAction.SERVICE_AC_RETRIEVE);
				if (listener != null) {
					listener.onNetResult(902, msg.obj);
				}
			}
			break;
		case 900:
			if (!MainService.notified) {
				listener = MainService.findListener(ServiceAction.SERVICE_AC_WMYINFO);
				if (listener != null) {
					listener.onNetResult(900, msg.obj);
				}
			}
			break;
		case 901:
			if (!MainService.notified) {
				listener = MainService.findListener(ServiceAction.SERVICE_AC_WMYINFO);
				if (listener != null) {
					listener.onNetResult(901, msg.obj);
				}
			}
			break;
		default:
			break;
		}
	}
	
}
