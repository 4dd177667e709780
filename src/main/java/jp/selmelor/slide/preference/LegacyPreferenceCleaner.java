package jp.selmelor.slide.preference;

import android.content.Context;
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
		super.bindAll();
		// Options that the device cannot use are switched off and removed
		boolean devicecheck = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
		if (!devicecheck) {
			final Context con = context;
			Point refer = ScreenMetrics.getDisplaySize(con);
			Point screen_size = ScreenMetrics.getWindowSize(con);
			devicecheck = refer.y > 0 && refer.x > 0 ? refer.y == screen_size.y && refer.x == screen_size.x : Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
		}
		if (devicecheck) {
			SharedPreferences dp = PreferenceManager.getDefaultSharedPreferences(context);
			dp.edit().putBoolean(AppFlags.KEY_REQUIRES_NAVIGATION_BAR, false).commit();
			PreferenceCategory category1 = (PreferenceCategory) getPreferenceScreen().findPreference(ErrorFactory.decode(""));
			Preference pref = getPreferenceScreen().findPreference(AppFlags.KEY_REQUIRES_NAVIGATION_BAR);
			if (category1 != null && pref != null)
				category1.removePreference(pref);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				dp.edit().putBoolean(AppFlags.KEY_REQUIRES_KITKAT, false).commit();
				category1 = (PreferenceCategory) findPref(ErrorFactory.decode(""));
				if (category1 != null)
					category1.removePreference((Preference) findPref(AppFlags.KEY_REQUIRES_KITKAT));
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					dp.edit().putBoolean(PrefKeys.KEY_ICS_OPTION, false).commit();
					if (category1 != null)
						category1.removePreference((Preference) findPref(PrefKeys.KEY_ICS_OPTION));
				}
			}
		}
	}
}
