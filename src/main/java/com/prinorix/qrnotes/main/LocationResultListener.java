package com.prinorix.qrnotes.main;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.a_2;
import com.baidu.location.c;
import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;

/**
 * Handles results for LocaterService. It updates the shared position and address, then broadcasts
 * the location-change action.
 */
public final class LocationResultListener implements c {
	final LocaterService service;

	public LocationResultListener(LocaterService service) {
		this.service = service;
	}
	
	@Override
	public final void a(a_2 location) {
		if (location == null) {
			return;
		}
		String address = location.b.g;
		// When the result carries no address, a network lookup runs on the thread that delivers
		// the result. Longitude goes first to match reverseGeocode's parameters.
		if (TextUtils.isEmpty(address)) {
			address = LocaterService.reverseGeocode(location.c(), location.b());
		}

		AppSettings.getInstance().longitude = location.c();
		AppSettings.getInstance().latitude = location.b();
		// An empty address leaves the saved one unchanged, but the coordinates are still updated
		// and the broadcast is still sent.
		if (!TextUtils.isEmpty(address)) {
			AppSettings.getInstance().setLocation(
					this.service.getApplicationContext(), address);
		}
		Intent intent = new Intent("com.baseactivity.locationchange.action");
		this.service.sendBroadcast(intent);
	}

	@Override
	public final void b(a_2 location) {
		if (location == null) {
			return;
		}
		// Builds a text used only for logging. No state is changed.
		StringBuffer sb = new StringBuffer(256);
		sb.append("Poi time : ");
		sb.append(location.a());
		sb.append("\ntype code : ");
		sb.append(location.e());
		sb.append("\nlatitude : ");
		sb.append(location.b());
		sb.append("\nlontitude : ");
		sb.append(location.c());
		sb.append("\nradius : ");
		sb.append(location.d());

		// The address line is added only for type code 161.
		if (location.e() == 161) {
			sb.append("\naddr : ");
			sb.append(location.b.g);
		}
		if (location.f()) {
			sb.append("\nPoi:");
			sb.append(location.g());
		} else {
			sb.append("noPoi information");
		}

		AppLog.log(1, "onReceivePoi: " + sb.toString());
	}
}
