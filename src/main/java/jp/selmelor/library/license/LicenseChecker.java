package jp.selmelor.library.license;

import android.content.Context;

import com.google.android.vending.licensing.e;

import jp.selmelor.slide.data.BaseConfig;

/**
 * Asks Google Play's licence server whether this user holds a licence, with the app's key and salt
 * (BaseConfig), and answers through the callback.
 */
public final class LicenseChecker {

	private static final LicenseChecker instance = new LicenseChecker();

	public static LicenseChecker getInstance() {
		return instance;
	}

	private LicenseChecker() {
	}

	public void check(Context context, e callback) {
		BaseConfig config = BaseConfig.getInstance();
		new com.google.android.vending.licensing.LicenseChecker(context.getApplicationContext(), config.licenseSalt, config.licenseKey)
				.checkAccess(callback);
	}
}
