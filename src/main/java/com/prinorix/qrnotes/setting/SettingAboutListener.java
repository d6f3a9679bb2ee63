/*
 * Opens AboutActivity from the settings screen. FLAG_ACTIVITY_SINGLE_TOP reuses the instance if it
 * is already on top of the task instead of stacking another one.
 */
package com.prinorix.qrnotes.setting;

import android.content.Intent;
import android.view.View;

final class SettingAboutListener implements View.OnClickListener {
	final SettingActivity activity;

	SettingAboutListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(activity.context, AboutActivity.class);
		activity.startActivity(intent);
	}
}
