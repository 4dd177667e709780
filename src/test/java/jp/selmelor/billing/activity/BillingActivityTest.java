/*
 * Shows that BillingActivity with an SKU extra but no billing service ends in the error dialog and
 * starts no service, and that without an SKU it finishes at once.
 */
package jp.selmelor.billing.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.selmelor.TestHost;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.slidelauncherpro.R;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	/** With no billing service the purchase of the named SKU ends in the error dialog and nothing is granted; no SKU closes at once. */
	@Test
	public void purchaseWithoutBillingServiceShowsErrorAndGrantsNothing() {
		Application app = (Application) TestHost.context();
		// setup() runs the activity through create, start and resume; the dialog is posted, so the
		// looper is idled before looking for it.
		BillingActivity act = Robolectric.buildActivity(BillingActivity.class,
				new Intent(app, BillingActivity.class).putExtra(PrefKeys.EXTRA_SKU, "monitor")).setup().get();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.dialog_title_error), shadowOf(dialog).getTitle().toString());
		// No started service means nothing was granted for the failed purchase.
		assertNull(shadowOf(app).getNextStartedService());
		// Dismissing the error dialog is what finishes the activity, once the looper has run.
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		assertTrue(act.isFinishing());

		// Without EXTRA_SKU, create() alone is enough for the activity to finish.
		BillingActivity none = Robolectric.buildActivity(BillingActivity.class, new Intent(app, BillingActivity.class)).create().get();
		assertTrue(none.isFinishing());
	}
}
