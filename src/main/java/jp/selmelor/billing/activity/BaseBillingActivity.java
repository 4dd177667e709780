/*
 * Base activity for billing screens that picks a store by build flavor and queries what the user
 * owns when it starts. With flavor two it uses the Amazon PurchaseManager, with this activity as
 * the UpdatesCallback. Otherwise it sets up a BillingHelper with a flavor-specific key and, once
 * setup succeeds, queries inventory into this activity's listener methods. Subclasses supply the
 * store callbacks and fill skus before onCreate runs.
 */
package jp.selmelor.billing.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.DialogParams;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.settings.PrefLoader;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.library.amazon.PurchaseManager;
import jp.selmelor.library.util.BillingHelper;
import jp.selmelor.library.util.BillingResult;
import jp.selmelor.res.R;

public abstract class BaseBillingActivity extends Activity implements PurchaseManager.PurchaseResponseCallback, PurchaseManager.UpdatesCallback, BillingHelper.PurchaseListener, BillingHelper.QueryInventoryListener {

	/**
	 * Passed by reference to requestProducts, so the set must already hold the product ids by the
	 * time onCreate runs.
	 */
	protected Set<String> skus;
	protected PurchaseManager purchaseManager;

	private BillingHelper iabHelper;
	private final int requestCode = 10807;

	public BaseBillingActivity() {
		skus = new HashSet<>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only one store object is created: the other field stays null for the activity's
		// lifetime.
		if (DeviceChecks.isFlavorTwo()) {
			purchaseManager = new PurchaseManager(this);
			purchaseManager.requestProducts(skus, this);
		} else {
			iabHelper = new BillingHelper(this, DeviceChecks.isFlavorOne() ? PrefKeys.BILLING_KEY_FLAVOR_ONE : PrefKeys.BILLING_KEY_OTHER);
			iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
				@Override
				public final void onSetupFinished(BillingResult result) {
					// If setup fails, an error dialog is shown and closing it finishes the
					// activity; no inventory query is made.
					if (!result.isSuccess()) {
						final BaseBillingActivity activity = BaseBillingActivity.this;
						String message = result.toString();
						DialogParams params = new DialogParams(activity, ThemeUtils.getThemeResId(PrefLoader.readFlag(activity)));
						params.setTitle(R.string.dialog_title_error);
						params.setMessageFormat(R.string.dialog_message_billing_error, message);
						params.setPositiveButton((DialogInterface.OnClickListener) null);
						params.dismissListener = new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								activity.finish();
							}
						};
						DialogHelper.createDialog(params);
						return;
					}
					// The helper is null here if onDestroy ran before the asynchronous setup
					// callback arrived.
					if (iabHelper == null) {
						BaseBillingActivity.this.finish();
						return;
					}
					try {
						// Results arrive in onQueryInventoryFinished, which a subclass must
						// implement.
						iabHelper.queryInventoryAsync(BaseBillingActivity.this);
					} catch (BillingHelper.BillingException e) {
						// ignored
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With the Amazon flavor there is no helper, so results are dropped here without reaching
		// super.
		if (iabHelper == null) {
			return;
		}

		// handleActivityResult returns false for results it does not handle, and only those go to
		// the default handling.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (purchaseManager != null) {
			purchaseManager = null;
		}

		// dispose is only called when the Google-style helper exists, and the field is cleared so
		// late callbacks see null.
		if (iabHelper != null) {
			try {
				iabHelper.dispose();
			} catch (BillingHelper.BillingException e) {
				// ignored
			}
			iabHelper = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 turns off the exit animation for every finish of this screen.
		overridePendingTransition(0, 0);
	}

}
