/*
 * Applies the vibrate switch right away by writing the result into the shared AppSettings
 * instance. It also saves the value under "vibrate" in the private "setting" preferences, so it
 * survives a restart.
 */
package com.prinorix.qrnotes.setting;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinorix.common.base.AppSettings;
import com.prinorix.common.views.BooleanCallback;

final class SettingVibrateListener implements BooleanCallback {
	final SettingActivity activity;

	SettingVibrateListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onResult(boolean checked) {
		AppSettings.getInstance().vibrate = checked;
		SharedPreferences settings = activity.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("vibrate", checked);
		// commit writes synchronously on the calling thread before returning.
		editor.commit();
	}
}
