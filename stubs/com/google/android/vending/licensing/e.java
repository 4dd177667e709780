/*
 * Stand-in for the Google Play Licensing library (LVL), which no registry serves. This is its
 * licence-check callback (LicenseCheckerCallback) under the obfuscated names the app's code uses:
 * a() = allow, a(int reason) = don't allow (291 = retry), b() = application error.
 */
package com.google.android.vending.licensing;

public interface e {
	void a();

	void a(int reason);

	void b();
}
