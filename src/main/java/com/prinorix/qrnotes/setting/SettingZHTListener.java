/*
 * Opens ZHTActivity from the settings screen. FLAG_ACTIVITY_SINGLE_TOP reuses the instance if it
 * is already on top of the task instead of stacking another one.
 */
package com.prinorix.qrnotes.setting;

import android.content.Intent;
import android.view.View;

final class SettingZHTListener implements View.OnClickListener {
	final SettingActivity activity;
	
	SettingZHTListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClass(activity.context, ZHTActivity.class);
		activity.startActivity(intent);
	}
}
