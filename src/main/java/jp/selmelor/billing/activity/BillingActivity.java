/*
 * Buys one in-app product, whose id comes in the EXTRA_SKU extra, through BillingHelper. After
 * setup it queries inventory. An owned item whose developer payload equals the sku counts as
 * already bought. Otherwise it gets a buy intent with the sku as payload and launches it; the
 * result goes from onActivityResult through the helper to onIabPurchaseFinished. Each success path
 * ends in completePurchase, which starts a flavor-specific service and shows a dialog. Failures
 * show an error dialog or simply finish.
 */
package jp.selmelor.billing.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import jp.selmelor.base.data.DeviceChecks;
import jp.selmelor.base.data.DialogParams;
import jp.selmelor.base.data.PrefKeys;
import jp.selmelor.base.dialog.DialogHelper;
import jp.selmelor.base.settings.PrefLoader;
import jp.selmelor.base.util.ErrorFactory;
import jp.selmelor.base.util2.ThemeUtils;
import jp.selmelor.library.util.BillingHelper;
import jp.selmelor.library.util.BillingResult;
import jp.selmelor.library.util.Inventory;
import jp.selmelor.library.util.Purchase;
import jp.selmelor.res.R;

public class BillingActivity extends Activity implements BillingHelper.PurchaseListener, BillingHelper.QueryInventoryListener {

	private String sku;
	private BillingHelper iabHelper;

	private final int requestCode = 10807;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a sku the activity finishes and no helper is created. onActivityResult and
		// onDestroy then see a null helper and do nothing.
		this.sku = getIntent().getStringExtra(PrefKeys.EXTRA_SKU);
		if (sku == null) {
			finish();
			return;
		}

		this.iabHelper = new BillingHelper(this, DeviceChecks.isFlavorOne() ? PrefKeys.BILLING_KEY_FLAVOR_ONE : PrefKeys.BILLING_KEY_OTHER);

		iabHelper.startSetup(new BillingHelper.SetupFinishedListener() {
			@Override
			public final void onSetupFinished(BillingResult result) {
				if (!result.isSuccess()) {
					showErrorDialog(result.toString());
					return;
				}
				// A null helper means onDestroy already ran before this asynchronous callback.
				if (iabHelper == null) {
					BillingActivity.this.finish();
					return;
				}
				try {
					iabHelper.queryInventoryAsync(BillingActivity.this);
				} catch (BillingHelper.BillingException e) {
					// ignored
				}
			}
		});
	}

	@Override
	public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
		if (iabHelper == null) {
			finish();
			return;
		} else if (result.isFailure()) {
			showErrorDialog(result.toString());
			return;
		}

		// The purchases map is keyed by sku. An owned item only counts if its payload equals the
		// sku, which is the payload sent below.
		Purchase purchase = inventory.purchases.get(sku);
		if (!completePurchase(purchase != null && purchase.developerPayload.equals(sku))) {
			// not owned yet: start the purchase flow with the sku as developer payload
			try {
				BillingHelper helper = this.iabHelper;
				String itemSku = this.sku;
				String payload = this.sku;
				// These calls check that the helper is not disposed and that setup is done, then
				// mark an asynchronous operation as running. Each early return below calls
				// flagEndAsync to clear that mark.
				helper.checkNotDisposed();
				helper.checkSetupDone("launchPurchaseFlow");
				helper.flagStartAsync("launchPurchaseFlow");
				if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
					BillingResult subsResult = new BillingResult(-1009, "Subscriptions are not available.");
					helper.flagEndAsync();
					if (this != null) {
						onIabPurchaseFinished(subsResult, (Purchase) null);
					}
					return;
				}
				try {
					new StringBuilder("Constructing buy intent for ").append(itemSku).append(", item type: ").append("inapp");
					// Asks the billing service (API version 3) for a buy intent for this package,
					// sku, type "inapp" and payload. Any response other than 0 is reported as a
					// failure.
					Bundle buyIntentBundle = helper.billingService.getBuyIntent(3, helper.context.getPackageName(), itemSku, "inapp", payload);
					int response = BillingHelper.getResponseCodeFromBundle(buyIntentBundle);
					if (response != 0) {
						new StringBuilder("Unable to buy item, Error response: ").append(BillingHelper.getResponseDesc(response));
						helper.flagEndAsync();
						BillingResult errorResult = new BillingResult(response, "Unable to buy item");
						if (this != null) {
							onIabPurchaseFinished(errorResult, (Purchase) null);
						}
						return;
					}
					PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
					new StringBuilder("Launching buy intent for ").append(itemSku).append(". Request code: 10807");
					// Request code, listener and item type are stored on the helper before
					// launching, so the helper has them when the result returns through
					// onActivityResult.
					helper.requestCode = requestCode;
					helper.purchaseListener = this;
					helper.purchasingItemType = "inapp";
					// An empty fill-in intent and zero flags launch the buy intent unchanged.
					startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
							Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
					return;
				} catch (IntentSender.SendIntentException e) {
					helper.flagEndAsync();
					// Example: -1004 is a failure other than 7, so onIabPurchaseFinished calls
					// completePurchase(false), gets false back and finishes.
					BillingResult errorResult = new BillingResult(-1004, "Failed to send intent.");
					if (this != null) {
						onIabPurchaseFinished(errorResult, (Purchase) null);
					}
					return;
				} catch (RemoteException e) {
					helper.flagEndAsync();
					BillingResult errorResult = new BillingResult(-1001, "Remote exception while starting purchase flow");
					if (this != null) {
						onIabPurchaseFinished(errorResult, (Purchase) null);
					}
					return;
				}
			} catch (BillingHelper.BillingException e) {
				// ignored
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (iabHelper == null) {
			return;
		}

		// Results the helper does not handle, such as other request codes, go to the default
		// handling.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Disposed and cleared so any callback that arrives later takes the null-helper branch.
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
	public final void onIabPurchaseFinished(BillingResult result, Purchase info) {
		if (iabHelper == null) {
			return;
		} else if (result.isFailure()) {
			// 7: the item is already owned
			if (!completePurchase(result.response == 7)) {
				finish();
			}
			return;
		} else if (!info.developerPayload.equals(sku)) {
			showErrorDialog(ErrorFactory.createMessage(""));
			return;
		}

		// The purchase only completes when the returned sku matches the requested one; otherwise
		// the activity just finishes.
		if (!completePurchase(info.sku.equals(sku))) {
			finish();
		}
	}

	/**
	 * The dialog theme comes from a stored preference flag. Dismissing the dialog finishes the
	 * activity, which ends the flow.
	 */
	private void showErrorDialog(String message) {
		DialogParams params = new DialogParams(this, ThemeUtils.getThemeResId(PrefLoader.readFlag(this)));
		params.setTitle(R.string.dialog_title_error);
		params.setMessageFormat(R.string.dialog_message_billing_error, message);
		params.setPositiveButton((DialogInterface.OnClickListener) null);
		params.dismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				BillingActivity.this.finish();
			}
		};
		DialogHelper.createDialog(params);
	}

	/**
	 * Returns its argument, so callers can write if (!completePurchase(x)) for the fallback. When
	 * true, it starts the purchase service and shows a dialog whose dismissal finishes the
	 * activity. Example: a failure with response 7 passes true, so the purchase is recorded and
	 * the dialog is shown.
	 */
	private boolean completePurchase(boolean result) {
		if (result) {
			// The target service is chosen by flavor. EXTRA_PURCHASED is always true at this
			// point, because this branch only runs when result is true.
			Intent completeIntent = new Intent(this, DeviceChecks.isFlavorOne() ? PrefKeys.PURCHASE_SERVICE_FLAVOR_ONE : PrefKeys.PURCHASE_SERVICE_OTHER);
			completeIntent.putExtra(PrefKeys.EXTRA_PURCHASED, result);
			completeIntent.putExtra(PrefKeys.EXTRA_SKU, sku);
			startService(completeIntent);
			DialogParams params = new DialogParams(this, ThemeUtils.getThemeResId(PrefLoader.readFlag(this)));
			params.setTitle(R.string.dialog_title_purchase_completed);
			params.setMessage(R.string.dialog_message_purchase_completed);
			params.setPositiveButton((DialogInterface.OnClickListener) null);
			params.dismissListener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					BillingActivity.this.finish();
				}
			};
			DialogHelper.createDialog(params);
		}
		return result;
	}

}
