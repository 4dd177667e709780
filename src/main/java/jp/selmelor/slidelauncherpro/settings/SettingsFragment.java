/*
 * Preference fragment that installs a PremiumPreferences helper when it is created; the hosting
 * activity must implement SettingsCallback, or the cast throws ClassCastException.
 */
package jp.selmelor.slidelauncherpro.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;

import jp.selmelor.base.settings.BasePreferenceFragment;
import jp.selmelor.base.settings.SettingsCallback;

public class SettingsFragment extends BasePreferenceFragment {

	@SuppressLint("NewApi")
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferenceHelper = new PremiumPreferences(this, (SettingsCallback) getActivity());

	}

}
