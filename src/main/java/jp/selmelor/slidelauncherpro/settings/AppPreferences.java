package jp.selmelor.slidelauncherpro.settings;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.slide.preference.FlagPreferences;
import jp.selmelor.slidelauncherpro.feature.FeatureGate;

@SuppressWarnings("unused")
public final class AppPreferences extends FlagPreferences {

	/* icon only */

	public static boolean isIconOnlyRight() { return preferences.getBoolean("icon_only_right", false); }
	public static void setIconOnlyRight(boolean value) { preferences.edit().putBoolean("icon_only_right", value).commit(); }

	public static boolean isIconOnlyLeft() { return preferences.getBoolean("icon_only_left", false); }
	public static void setIconOnlyLeft(boolean value) { preferences.edit().putBoolean("icon_only_left", value).commit(); }

	/* spinner */

	public static int getSelectedSpinnerRight() {
		if (!DeviceChecks.isFlavorOne() && !FeatureGate.isEnabled()) {

			if (preferences.getInt("selected_spinner_right", 0) == 3)
				return 0;
		}
		return preferences.getInt("selected_spinner_right", 0);
	}
	public static void setSelectedSpinnerRight(int value) { preferences.edit().putInt("selected_spinner_right", value).commit(); }

	public static int getSelectedSpinnerLeft() {
		if (!DeviceChecks.isFlavorOne() && !FeatureGate.isEnabled()) {

			if (preferences.getInt("selected_spinner_left", 0) == 3)
				return 0;
		}
		return preferences.getInt("selected_spinner_left", 0);
	}
	public static void setSelectedSpinnerLeft(int value) { preferences.edit().putInt("selected_spinner_left", value).commit(); }

	public static int getApplicationSort() { return preferences.getInt("application_sort", 0); }
	public static void setApplicationSort(int value) { preferences.edit().putInt("application_sort", value).commit(); }

	/* dont show again */

	public static boolean isNotShowKillFail() { return preferences.getBoolean("not_show_again_kill_fail", false); }
	public static void setNotShowKillFail() { preferences.edit().putBoolean("not_show_again_kill_fail", true).commit(); }

	public static boolean isNotShowAllKill() { return preferences.getBoolean("not_show_again_all_kill", false); }
	public static void setNotShowAllKill() { preferences.edit().putBoolean("not_show_again_all_kill", true).commit(); }

	public static boolean isNotShowUsageStats() { return preferences.getBoolean("not_show_again_enable_usagestats", false); }
	public static void setNotShowUsageStats() { preferences.edit().putBoolean("not_show_again_enable_usagestats", true).commit(); }

	public static boolean isNotShowTransactionTooLarge() { return preferences.getBoolean("not_show_transaction_too_large_exception", false); }
	public static void setNotShowTransactionTooLarge() { preferences.edit().putBoolean("not_show_transaction_too_large_exception", true).commit(); }

	/* recent */

	public static int getRecentSort() { return preferences.getInt("recent_sort", 0); }
	public static void setRecentSort(int value) { preferences.edit().putInt("recent_sort", value).commit(); }

}
