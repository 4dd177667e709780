/*
 * Stand-in for the Google Play Licensing library's LicenseChecker and its licence server (LVL),
 * which no registry serves. It is a licence server that always refuses: every check answers
 * "not licensed" through the callback's refusal path, a(NOT_LICENSED), on the main thread.
 * Nothing lets a check pass.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	/** Reasons handed to the refusal path, as LVL's Policy has them. */
	public static final int RETRY = 0x0123;
	public static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, byte[] salt, String encodedPublicKey) {
	}

	public void checkAccess(final e callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.a(NOT_LICENSED);
			}
		});
	}
}
