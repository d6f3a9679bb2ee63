package com.prinorix.qrnotes.setting;

import android.view.View;

/**
 * Routes the click to showPopupMenu, passing detailButton as the argument.
 */
final class SettingDetailListener implements View.OnClickListener {
	final SettingActivity activity;

	SettingDetailListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.showPopupMenu(activity.detailButton);
	}
}
