/*
 * On click, gets the Umeng social service under the "qrnotes" descriptor, gives it a global config
 * limited to the SINA and TENCENT platforms, and opens the user center in the activity's context.
 */
package com.prinorix.qrnotes.setting;

import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

final class SettingShareListener implements View.OnClickListener {
	final SettingActivity activity;

	SettingShareListener(SettingActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		UMSocialService shareService = UMServiceFactory.getUMSocialService("qrnotes",
				RequestType.SOCIAL);
		// A fresh config is built on each click, so the platform list is set again every time the
		// button is pressed.
		SocializeConfig config = new SocializeConfig();
		config.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		shareService.setGlobalConfig(config);
		shareService.openUserCenter(activity.context, false);
	}
}
