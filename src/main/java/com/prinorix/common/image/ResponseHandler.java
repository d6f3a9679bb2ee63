package com.prinorix.common.image;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class ResponseHandler extends Handler {
	private final ResponseListener listener;
	final HttpRequester owner;

	ResponseHandler(HttpRequester httprequester, ResponseListener resplistener) {
		super();
		owner = httprequester;
		listener = resplistener;
	}

	@Override
	public final void handleMessage(Message message) {
		if (listener != null) {
			synchronized (owner.pendingRequests) {
				owner.pendingRequests.remove(listener);
			}
			JSONObject jsonobject = null;
			switch (message.what) {
			default:
				break;
			case 0:
				listener.onResponse(null, true, (String) message.obj);
				break;
			case 1:
				jsonobject = (JSONObject) message.obj;
				listener.onResponse(jsonobject, false, null);
				break;
			}
		}
	}
}
