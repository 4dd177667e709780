/*
 * Extends the shared preference binding by turning off and hiding options that the device cannot
 * use. After the base bindAll() runs, it decides whether the navigation-bar option is unsupported.
 * If so, it forces that stored value to false and removes its preference. On devices below KitKat
 * it does the same for the KitKat option, and below Ice Cream Sandwich also for the ICS option.
 */
package jp.selmelor.slide.preference;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.screen.ScreenMetrics;
import jp.selmelor.base.settings.PreferenceHelper;
import jp.selmelor.base.settings.SettingsCallback;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.slide.config.AppFlags;

public class LegacyPreferenceCleaner extends PreferenceHelper {

	@SuppressWarnings("deprecation")
	public LegacyPreferenceCleaner(PreferenceActivity a, SettingsCallback callback) {
		super(a, callback);
	}

	public LegacyPreferenceCleaner(PreferenceFragment f, SettingsCallback callback) {
		super(f, callback);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindAll() {
		// The base bindings must exist first, because the removals below look up preferences
		// already attached to the screen.
		super.bindAll();
		// Options that the device cannot use are switched off and removed
		boolean unsupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
		if (!unsupported) {
			Point displaySize = ScreenMetrics.getDisplaySize(context);
			Point windowSize = ScreenMetrics.getWindowSize(context);
			// If both display dimensions are known, the option is unsupported when the window
			// fills the whole display, for example 1080x1920 against 1080x1920, but not against
			// 1080x1794. SDK is at least KitKat here, so the HONEYCOMB fallback yields false.
			unsupported = displaySize.y > 0 && displaySize.x > 0 ? displaySize.y == windowSize.y && displaySize.x == windowSize.x : Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
		}
		if (unsupported) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored value is forced off before the preference is removed, so a hidden option
			// cannot stay enabled.
			prefs.edit().putBoolean(AppFlags.KEY_REQUIRES_NAVIGATION_BAR, false).commit();
			PreferenceCategory category = (PreferenceCategory) getPreferenceScreen().findPreference(ErrorFactory.decode(""));
			Preference pref = getPreferenceScreen().findPreference(AppFlags.KEY_REQUIRES_NAVIGATION_BAR);
			if (category != null && pref != null)
				category.removePreference(pref);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				prefs.edit().putBoolean(AppFlags.KEY_REQUIRES_KITKAT, false).commit();
				category = (PreferenceCategory) findPref(ErrorFactory.decode(""));
				if (category != null)
					category.removePreference((Preference) findPref(AppFlags.KEY_REQUIRES_KITKAT));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					prefs.edit().putBoolean(PrefKeys.KEY_ICS_OPTION, false).commit();
					// This reuses the category found for the KitKat option, so the ICS option is
					// only removed when that category exists.
					if (category != null)
						category.removePreference((Preference) findPref(PrefKeys.KEY_ICS_OPTION));
				}
			}
		}
	}
}
