/*
 * Runs LicenseChecker.check and records which of the three callbacks it calls, expecting only the
 * refusing one.
 */
package jp.selmelor.library.license;

import static org.junit.Assert.*;

import com.google.android.vending.licensing.e;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.TestHost;

/** The app's licence check against the refusing licence server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

	@Test
	public void checkReachesTheRefusingBranch() {
		// Each callback appends its own label, so the list shows both which callbacks ran and how
		// many times.
		final List<String> calls = new ArrayList<String>();
		LicenseChecker.getInstance().check(TestHost.context(), new e() {
			public void a() { calls.add("allow"); }
			public void a(int reason) { calls.add("refuse"); }
			public void b() { calls.add("error"); }
		});
		TestHost.idle();
		// "[refuse]" means exactly one call, to the overload taking an int.
		assertEquals("[refuse]", calls.toString());
	}
}
