/*
 * Singleton that forwards checkLicense to LicenseChecker's shared instance. Both names therefore
 * run the same Google Play licence check and answer through the same callback.
 */
package jp.selmelor.library.license;

import android.content.Context;

import com.google.android.vending.licensing.e;

/**
 * LicenseChecker under the name the widget panel uses.
 */
public final class LicenseManager {

	private static final LicenseManager instance = new LicenseManager();

	public static LicenseManager getInstance() {
		return instance;
	}

	private LicenseManager() {
	}

	public void checkLicense(Context context, e callback) {
		LicenseChecker.getInstance().check(context, callback);
	}
}
