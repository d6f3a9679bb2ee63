/*
 * Keeps the remember-password box consistent with the auto-login box on LoginActivity. Turning
 * auto-login on forces the password to be remembered and locks that box; turning it off clears the
 * stored autologin flag in the "user" preferences and unlocks the box.
 */
package com.prinorix.qrnotes.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class AutoLoginCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final LoginActivity activity;

	AutoLoginCheckListener(LoginActivity act)
	{
		activity=act;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (isChecked)
		{
			activity.rememberPasswordBox.setChecked(true);
			activity.rememberPasswordBox.setEnabled(false);//记住密码选项无效
		}
		else
		{
			SharedPreferences.Editor editor = activity.getSharedPreferences("user",  Context.MODE_PRIVATE).edit();
			editor.putBoolean("autologin", false);
			editor.commit();
			activity.rememberPasswordBox.setEnabled(true);//记住密码选项有效
			
		}
	}
}
