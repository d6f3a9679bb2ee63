/*
 * Closes the settings screen on click by finishing its activity.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

final class SettingCloseListener implements View.OnClickListener {
	final SettingActivity activity;

	SettingCloseListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
