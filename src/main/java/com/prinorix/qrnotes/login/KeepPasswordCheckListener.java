/*
 * When the remember-password box on LoginActivity is unchecked, clears the saved flag, username
 * and password from the "user" preferences in one synchronous commit. Checking the box writes
 * nothing here.
 */
package com.prinorix.qrnotes.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class KeepPasswordCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final LoginActivity activity;

	KeepPasswordCheckListener(LoginActivity act)
	{
		activity=act;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (!isChecked)
		{
			SharedPreferences.Editor editor = activity.getSharedPreferences("user",  Context.MODE_PRIVATE).edit();
			editor.putBoolean("keeppword", false);
			editor.putString("username", "");
			editor.putString("password", "");
			editor.commit();
		}
	}
}
