/*
 * Loads the preference screen from R.xml.preferences and registers for changes to its shared
 * preferences. The change callback has an empty body, so edits are stored by the framework with no
 * further handling here.
 */
package com.prinorix.qrnotes.capture;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.prinorix.qrnotes.R;

/**
 * Class to handle preferences for Capture.
 * 
 */
public final class PreferencesActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		PreferenceScreen screen = getPreferenceScreen();
		screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(
				this);
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPref,
			String key) {
	}
}
