package com.prinorix.qrnotes.main;

import com.prinorix.common.base.AppLog;
import com.prinorix.common.base.AppSettings;
import com.prinorix.common.image.ResponseListener;
import com.prinorix.common.image.StringUtils;
import com.prinorix.qrnotes.R;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of Main's background login: on ResultId 1 the account is stored as the login screen
 * stores it.
 */
final class AutoLoginListener implements ResponseListener {
	final Main activity;
	private final String loginName;
	private final String password;

	AutoLoginListener(Main activity, String loginName, String password) {
		this.activity = activity;
		this.loginName = loginName;
		this.password = password;
	}

	@Override
	public final void onResponse(JSONObject json, boolean error, String errorMessage) {
		try {
			if (error || json == null || json.getInt("ResultId") != 1) {
				AppLog.log(1, "autoLogin: " + (error ? errorMessage : json));
				return;
			}
			AppSettings settings = AppSettings.getInstance();
			settings.setUserStateId(json.getString("UserStateId"));
			settings.setBindEmail(json.getString("Email"));
			settings.userName = StringUtils.emptyIfNull(URLDecoder.decode(json.getString("UserName")));
			settings.gender = StringUtils.emptyIfNull(json.getString("Gender"));
			settings.mobileTel = StringUtils.emptyIfNull(json.getString("MobileTel"));
			settings.provinceId = StringUtils.emptyIfNull(json.getString("ProvinceId"));
			settings.cityId = StringUtils.emptyIfNull(json.getString("CityId"));
			settings.districtId = StringUtils.emptyIfNull(json.getString("DistrictId"));
			settings.address = StringUtils.emptyIfNull(URLDecoder.decode(json.getString("Address")));
			settings.setPostCode(StringUtils.emptyIfNull(URLDecoder.decode(json.getString("PostCode"))));
			settings.loggedIn = true;
			settings.loginName = loginName;
			settings.loginPassword = password;
			activity.showMessage(R.string.message_login_success);
		} catch (JSONException e) {
			AppLog.log(1, "autoLogin json: " + e.toString());
		}
	}
}
