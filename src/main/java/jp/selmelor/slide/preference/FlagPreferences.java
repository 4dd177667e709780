/*
 * Static accessors for four boolean flags kept in the `prefs` store inherited from AppPrefs. Each
 * getter returns false when its key has never been written. Each setter writes its one key and
 * commits at once. The fourth flag has only a getter, so this class never writes it.
 */
package jp.selmelor.slide.preference;

import jp.selmelor.base.settings.AppPrefs;
import jp.selmelor.base.util.ErrorFactory;

public abstract class FlagPreferences extends AppPrefs {
	/**
	 * Each key is resolved once, when the class initializes, and each getter uses the same key as
	 * its setter.
	 */
	private static final String prefKeyFirst = ErrorFactory.decode(""),
			prefKeySecond = ErrorFactory.decode(""),
			prefKeyThird = ErrorFactory.decode(""),
			prefKeyFourth = ErrorFactory.decode("");

	public static boolean isFirstEnabled() {
		return prefs.getBoolean(prefKeyFirst, false);
	}

	public static void setFirstEnabled(boolean value) {
		// commit() writes synchronously before returning, so a read straight after sees the new
		// value; its boolean result is discarded here.
		prefs.edit().putBoolean(prefKeyFirst, value).commit();
	}

	public static boolean isSecondEnabled() {
		return prefs.getBoolean(prefKeySecond, false);
	}

	public static void setSecondEnabled(boolean value) {
		prefs.edit().putBoolean(prefKeySecond, value).commit();
	}

	public static boolean isThirdEnabled() {
		return prefs.getBoolean(prefKeyThird, false);
	}

	public static void setThirdEnabled(boolean value) {
		prefs.edit().putBoolean(prefKeyThird, value).commit();
	}

	public static boolean isFourthEnabled() {
		return prefs.getBoolean(prefKeyFourth, false);
	}
}
