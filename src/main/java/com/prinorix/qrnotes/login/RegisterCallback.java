/*
 * Network response handler for RegisterActivity. It always cancels the loading dialog first, then
 * either shows the failure message (skipped when empty) or passes the response on to onNetResult
 * as a one-element array.
 */
package com.prinorix.qrnotes.login;

import android.text.TextUtils;

import com.prinorix.common.image.ResponseListener;

import org.json.JSONObject;

final class RegisterCallback implements ResponseListener
{
	final RegisterActivity activity;

	RegisterCallback(RegisterActivity act)
	{
		this.activity=act;
	}

	@Override
	public final void onResponse(JSONObject response, boolean showLoginFailed, String msg)
	{
		activity.loadingDialog.cancel();
		if (showLoginFailed)
		{
			if (!TextUtils.isEmpty(msg))
			{
				activity.showMessage(msg);
			}
		}
		else
		{
			activity.onNetResult(new Object[] { response });
		}
	}
}
