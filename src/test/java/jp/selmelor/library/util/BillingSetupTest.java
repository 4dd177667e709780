/*
 * Starts BillingHelper setup in the test context and expects the listener to get a failing result
 * with response code 3.
 */
package jp.selmelor.library.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.selmelor.TestHost;

/** Google Play billing setup where the device has no Play billing service. */
@RunWith(RobolectricTestRunner.class)
public class BillingSetupTest {

	@Test
	public void setupReportsBillingUnavailable() {
		// Holds the result passed to the listener so it can be checked after idling.
		final BillingResult[] result = new BillingResult[1];
		new BillingHelper(TestHost.context(), "").startSetup(new BillingHelper.SetupFinishedListener() {
			public void onSetupFinished(BillingResult r) { result[0] = r; }
		});
		TestHost.idle();
		assertNotNull(result[0]);
		// Response 3 is the code expected here, and isFailure must agree with it.
		assertEquals(3, result[0].response);
		assertTrue(result[0].isFailure());
	}
}
