/*
 * Static accessors over the inherited prefs store for icon-only display, spinner selections, sort
 * orders and don't-show-again flags. Every setter writes with commit, which blocks until the value
 * is written to storage. The spinner getters are the only reads that are not plain: they hide
 * selection 3 unless the device check or the feature gate allows it, and isEnabled builds on them.
 */
package jp.selmelor.slidelauncherpro.settings;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.slide.preference.FlagPreferences;
import jp.selmelor.slidelauncherpro.feature.FeatureGate;

@SuppressWarnings("unused")
public final class AppPreferences extends FlagPreferences {

	/* icon only */

	public static boolean isIconOnlyRight() { return prefs.getBoolean("icon_only_right", false); }
	/**
	 * Icon-only flags read as false when the key was never stored.
	 */
	public static void setIconOnlyRight(boolean value) { prefs.edit().putBoolean("icon_only_right", value).commit(); }

	public static boolean isIconOnlyLeft() { return prefs.getBoolean("icon_only_left", false); }
	public static void setIconOnlyLeft(boolean value) { prefs.edit().putBoolean("icon_only_left", value).commit(); }

	/* spinner */

	public static int getSelectedSpinnerRight() {
		// Without the flavor check or the feature gate, a stored 3 reads back as 0 while 2 reads
		// back as 2. The stored value itself is left unchanged, so passing either check later
		// makes 3 visible again.
		if (!DeviceChecks.isFlavorOne() && !FeatureGate.isEnabled()) {

			if (prefs.getInt("selected_spinner_right", 0) == 3)
				return 0;
		}
		return prefs.getInt("selected_spinner_right", 0);
	}
	public static void setSelectedSpinnerRight(int value) { prefs.edit().putInt("selected_spinner_right", value).commit(); }

	/**
	 * Applies the same gating as the right-side getter, using the left drawer's key.
	 */
	public static int getSelectedSpinnerLeft() {
		if (!DeviceChecks.isFlavorOne() && !FeatureGate.isEnabled()) {

			if (prefs.getInt("selected_spinner_left", 0) == 3)
				return 0;
		}
		return prefs.getInt("selected_spinner_left", 0);
	}
	public static void setSelectedSpinnerLeft(int value) { prefs.edit().putInt("selected_spinner_left", value).commit(); }

	public static int getApplicationSort() { return prefs.getInt("application_sort", 0); }
	public static void setApplicationSort(int value) { prefs.edit().putInt("application_sort", value).commit(); }

	/* dont show again */

	public static boolean isNotShowKillFail() { return prefs.getBoolean("not_show_again_kill_fail", false); }
	/**
	 * These flags only go one way: each setter stores true, and nothing here clears them.
	 */
	public static void setNotShowKillFail() { prefs.edit().putBoolean("not_show_again_kill_fail", true).commit(); }

	public static boolean isNotShowAllKill() { return prefs.getBoolean("not_show_again_all_kill", false); }
	public static void setNotShowAllKill() { prefs.edit().putBoolean("not_show_again_all_kill", true).commit(); }

	public static boolean isNotShowUsageStats() { return prefs.getBoolean("not_show_again_enable_usagestats", false); }
	public static void setNotShowUsageStats() { prefs.edit().putBoolean("not_show_again_enable_usagestats", true).commit(); }

	public static boolean isNotShowTransactionTooLarge() { return prefs.getBoolean("not_show_transaction_too_large_exception", false); }
	public static void setNotShowTransactionTooLarge() { prefs.edit().putBoolean("not_show_transaction_too_large_exception", true).commit(); }

	/* usage access warning at startup: only while a drawer shows recent apps (mode 2) */

	public static boolean isEnabled() { return getSelectedSpinnerRight() == 2 || getSelectedSpinnerLeft() == 2; }

	/* recent */

	public static int getRecentSort() { return prefs.getInt("recent_sort", 0); }
	public static void setRecentSort(int value) { prefs.edit().putInt("recent_sort", value).commit(); }

}
