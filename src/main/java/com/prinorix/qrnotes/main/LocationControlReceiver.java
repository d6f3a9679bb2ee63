package com.prinorix.qrnotes.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.LocationClientOption;
import com.prinorix.common.base.AppLog;

/**
 * 由LocaterService申请监听的。
 */
final class LocationControlReceiver extends BroadcastReceiver {
	final LocaterService service;

	LocationControlReceiver(LocaterService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// The start branch returns when mLocationClient.isStarted() is already true. The stop branch
		// proceeds only when it is true, so the two branches test it in opposite senses.
		if (action.equals("gps_location_start")) {

			if (this.service.mLocationClient == null
					|| this.service.mLocationClient.isStarted()) {
				return;
			}

			AppLog.log(1, "LocaterService mLocationClient.start");
			LocationClientOption option = new LocationClientOption();
			option.a();
			option.setAddrType("all");
			option.setCoorType("gcj02");
			option.b();
			option.f();
			option.d();
			option.c();
			option.e();
			// A fresh option object is built on each start and set on the client before start() is
			// called.
			this.service.mLocationClient.setLocOption(option);
			this.service.mLocationClient.start();
			if (this.service.mLocationClient == null
					|| !this.service.mLocationClient.isStarted()) {
				return;
			}
			this.service.mLocationClient.requestLocation();
			
		} else if (action.equals("gps_location_stop")) {
			if (this.service.mLocationClient == null
					|| !this.service.mLocationClient.isStarted()) {
				return;
			}
			AppLog.log(1, "LocaterService mLocationClient.stop");
			this.service.mLocationClient.stop();
		}
	}

}
