package com.prinorix.qrnotes.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.location.k;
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

		// The start branch returns when mLocationClient.c() is already true. The stop branch
		// proceeds only when it is true, so the two branches test it in opposite senses.
		if (action.equals("gps_location_start")) {

			if (this.service.mLocationClient == null
					|| this.service.mLocationClient.c()) {
				return;
			}

			AppLog.log(1, "LocaterService mLocationClient.start");
			k option = new k();
			option.a();
			option.b("all");
			option.a("gcj02");
			option.b();
			option.f();
			option.d();
			option.c();
			option.e();
			// A fresh option object is built on each start and set on the client before d() is
			// called.
			this.service.mLocationClient.a(option);
			this.service.mLocationClient.d();
			if (this.service.mLocationClient == null
					|| !this.service.mLocationClient.c()) {
				return;
			}
			this.service.mLocationClient.b();
			
		} else if (action.equals("gps_location_stop")) {
			if (this.service.mLocationClient == null
					|| !this.service.mLocationClient.c()) {
				return;
			}
			AppLog.log(1, "LocaterService mLocationClient.stop");
			this.service.mLocationClient.e();
		}
	}

}
