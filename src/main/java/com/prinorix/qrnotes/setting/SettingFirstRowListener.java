package com.prinorix.qrnotes.setting;

import android.content.Intent;
import android.view.View;

import com.prinorix.qrnotes.capture.PreferencesActivity;

/**
 * Opens the scanner's preferences (torch on scan) from the settings row settings_scan_error.
 */
final class SettingFirstRowListener implements View.OnClickListener {
	final SettingActivity activity;

	SettingFirstRowListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(activity.context, PreferencesActivity.class);
		activity.startActivity(intent);
	}
}
