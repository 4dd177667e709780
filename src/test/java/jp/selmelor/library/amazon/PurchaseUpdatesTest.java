/*
 * Runs PurchaseManager's product update request and purchase through their callbacks, checking
 * that updates come back with no receipts and that a purchase reports failure with the canceled
 * toast.
 */
package jp.selmelor.library.amazon;

import static org.junit.Assert.*;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import jp.selmelor.TestHost;
import jp.selmelor.slidelauncherpro.R;

/** The app's Amazon purchase manager against the unpaid store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseUpdatesTest {

	@Test
	public void updatesAndPurchaseReachTheCallbacksUnpaid() {
		// One-element arrays let the anonymous callbacks hand values back to the test.
		final PurchaseUpdatesResponse[] updates = new PurchaseUpdatesResponse[1];
		// bought starts true, so the later assertFalse passes only if the callback ran and wrote
		// false.
		final boolean[] bought = { true };
		PurchaseManager manager = new PurchaseManager(TestHost.context());
		manager.requestProducts(Collections.singleton("sku"), new PurchaseManager.UpdatesCallback() {
			public void onResult(boolean success, PurchaseUpdatesResponse response) {
				updates[0] = response;
			}
		});
		// The responses are delivered asynchronously, so the queue is run before checking.
		TestHost.idle();
		assertNotNull("updates callback reached", updates[0]);
		assertTrue("no receipt: unpaid", updates[0].getReceipts().isEmpty());

		manager.startPurchase("sku", new PurchaseManager.PurchaseResponseCallback() {
			public void onResult(boolean success, PurchaseResponse response) {
				bought[0] = success;
			}
		});
		TestHost.idle();
		assertFalse("a purchase does not succeed", bought[0]);
		// The failed purchase shows the canceled toast rather than an error.
		assertEquals(TestHost.context().getString(R.string.toast_purchase_canceled), ShadowToast.getTextOfLatestToast());
	}
}
