/*
 * startSetup must succeed before anything else. It binds the Play Store service and checks version
 * 3 support for in-app items and then for subscriptions; only a zero in-app response marks the
 * helper set up. The asyncInProgress flag lets one purchase or inventory query run at a time:
 * queryInventoryAsync clears it when its worker ends, and handleActivityResult clears it when a
 * purchase result arrives. Codes of -1001 and below are the helper's own errors, while the others
 * are Play's response codes. After dispose, startSetup, handleActivityResult and
 * queryInventoryAsync throw IllegalStateException.
 */
package jp.selmelor.library.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (version 3) through the Play Store's billing service: setup binds
 * the service, the inventory lists the owned items whose signature checks out against the app's
 * public key, and a purchase's result comes back through handleActivityResult. Where the device
 * has no Play billing service, setup reports billing unavailable and nothing is owned.
 */
public final class BillingHelper {

	public static class BillingException extends Exception {
		public BillingException(String message) {
			super(message);
		}
	}

	public interface SetupFinishedListener {
		void onSetupFinished(BillingResult result);
	}

	public interface PurchaseListener {
		void onIabPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	/**
	 * Version passed to isBillingSupported and getPurchases.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String ITEM_TYPE_SUBS = "subs";
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";

	public Context context;
	public IInAppBillingService billingService;
	public boolean subscriptionsSupported;
	/**
	 * Request code of the purchase screen; handleActivityResult ignores results that carry any
	 * other code.
	 */
	public int requestCode;
	/**
	 * Hears the outcome that handleActivityResult works out; while it is null, the outcome goes
	 * nowhere.
	 */
	public PurchaseListener purchaseListener;
	public String purchasingItemType;

	private final String signatureBase64;
	/**
	 * Bound to the main looper, so inventory results reach the listener on the main thread even
	 * though the query runs on a worker.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ServiceConnection serviceConnection;
	private boolean setupDone;
	private boolean disposed;
	private boolean asyncInProgress;

	public BillingHelper(Context context, String base64PublicKey) {
		// Only the application context is kept, so the binding is not tied to the caller's
		// activity.
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void startSetup(final SetupFinishedListener listener) {
		checkNotDisposed();
		if (setupDone) {
			throw new IllegalStateException("Billing helper is already set up.");
		}
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A connection that arrives after dispose is ignored, so the listener hears
				// nothing from a disposed helper.
				if (disposed) {
					return;
				}
				billingService = IInAppBillingService.Stub.asInterface(service);
				String packageName = context.getPackageName();
				try {
					int response = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
					// Any non-zero response, for example 3 for billing unavailable, goes to the
					// listener, and setupDone stays false.
					if (response != 0) {
						listener.onSetupFinished(new BillingResult(response, "Error checking for billing v3 support."));
						subscriptionsSupported = false;
						return;
					}
					// Subscriptions are optional: a non-zero answer only leaves
					// subscriptionsSupported false, and setup still reports success.
					subscriptionsSupported = billingService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == 0;
					setupDone = true;
				} catch (RemoteException e) {
					listener.onSetupFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."));
					return;
				}
				listener.onSetupFinished(new BillingResult(0, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				billingService = null;
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		serviceIntent.setPackage(VENDING_PACKAGE);
		// Binding is tried only when some service answers the intent. If none does, or bindService
		// fails, the listener hears code 3 at once and no connection is kept, so dispose has
		// nothing to unbind.
		if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
				|| !context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			serviceConnection = null;
			listener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
		}
	}

	public void dispose() throws BillingException {
		// The query worker still uses context and billingService, and dispose would null them, so
		// disposing during an operation is refused.
		if (asyncInProgress) {
			throw new BillingException("Can't dispose because an async operation is in progress.");
		}
		setupDone = false;
		// Unbinding needs both the context and the connection, so it runs before those fields are
		// cleared.
		if (serviceConnection != null && context != null) {
			context.unbindService(serviceConnection);
		}
		disposed = true;
		context = null;
		serviceConnection = null;
		billingService = null;
		purchaseListener = null;
	}

	public void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
		}
	}

	public void checkSetupDone(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
		}
	}

	/**
	 * Only one async operation may run at a time; a second start throws until flagEndAsync clears
	 * the flag.
	 */
	public void flagStartAsync(String operation) throws BillingException {
		if (asyncInProgress) {
			throw new BillingException("Can't start async operation (" + operation + ") because another async operation is in progress.");
		}
		asyncInProgress = true;
	}

	public void flagEndAsync() {
		asyncInProgress = false;
	}

	/** Takes the result of the purchase screen started for requestCode; false for other requests. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// This check comes first, so a result for another request returns false even on a disposed
		// helper.
		if (requestCode != this.requestCode) {
			return false;
		}
		checkNotDisposed();
		checkSetupDone("handleActivityResult");
		// The purchase flow is over, so the flag is cleared before any outcome is reported, and
		// the listener may start another operation at once.
		flagEndAsync();

		if (data == null) {
			finishPurchase(new BillingResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		int responseCode = getResponseCodeFromBundle(data.getExtras());
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

		// A few cases traced through the code: RESULT_OK with response 0 and valid signed data
		// gives code 0 with the purchase. RESULT_OK with response 7 gives code 7 and no purchase.
		// RESULT_CANCELED gives -1005.
		if (resultCode == Activity.RESULT_OK && responseCode == 0) {
			if (purchaseData == null || dataSignature == null) {
				finishPurchase(new BillingResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData);
			} catch (JSONException e) {
				finishPurchase(new BillingResult(-1002, "Failed to parse purchase data."), null);
				return true;
			}
			// A purchase that parses but fails the signature check still reaches the listener,
			// with code -1003.
			if (!verifyPurchase(signatureBase64, purchaseData, dataSignature)) {
				finishPurchase(new BillingResult(-1003, "Signature verification failed for sku " + purchase.sku), purchase);
				return true;
			}
			finishPurchase(new BillingResult(0, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_OK) {
			finishPurchase(new BillingResult(responseCode, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			finishPurchase(new BillingResult(-1005, "User canceled."), null);
		} else {
			finishPurchase(new BillingResult(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	private void finishPurchase(BillingResult result, Purchase purchase) {
		if (purchaseListener != null) {
			purchaseListener.onIabPurchaseFinished(result, purchase);
		}
	}

	/** Lists the owned items on a worker thread; the listener hears the result on the main thread. */
	public void queryInventoryAsync(final QueryInventoryListener listener) throws BillingException {
		checkNotDisposed();
		checkSetupDone("queryInventory");
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Filled on the worker thread; the listener reads it only after the post.
				final Inventory inventory = new Inventory();
				BillingResult result;
				try {
					int response = queryPurchases(inventory);
					result = response == 0 ? new BillingResult(0, "Inventory refresh successful.")
							: new BillingResult(response, "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
				}
				// Cleared before the post, so the listener may start another operation straight
				// away.
				flagEndAsync();
				final BillingResult finalResult = result;
				// If the helper was disposed during the query, nothing is posted and the listener
				// is not called.
				if (!disposed) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onQueryInventoryFinished(finalResult, inventory);
						}
					});
				}
			}
		}).start();
	}

	private int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
		String continueToken = null;
		// getPurchases answers in pages, and a page may carry a continuation token. The loop keeps
		// asking with that token until a page gives none.
		do {
			Bundle ownedItems = billingService.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCodeFromBundle(ownedItems);
			// An error on any page ends the query with that code; items taken from earlier pages
			// stay in the inventory.
			if (response != 0) {
				return response;
			}
			ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (dataList == null || signatureList == null) {
				return -1002;
			}
			// Data and signature are paired by index, and the loop stops at the end of the shorter
			// list.
			for (int i = 0; i < dataList.size() && i < signatureList.size(); i++) {
				String purchaseData = dataList.get(i);
				// only items whose signature matches the app's key count as owned
				if (verifyPurchase(signatureBase64, purchaseData, signatureList.get(i))) {
					Purchase purchase = new Purchase(purchaseData);
					inventory.purchases.put(purchase.sku, purchase);
				}
			}
			continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return 0;
	}

	/** Checks Google Play's signature of the purchase data with the app's public key. */
	private static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Any empty input makes verification fail before the key is decoded.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public static int getResponseCodeFromBundle(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		// A missing bundle, or a bundle without RESPONSE_CODE, counts as 0 (OK).
		if (o == null) {
			return 0;
		} else if (o instanceof Integer) {
			return (Integer) o;
		} else if (o instanceof Long) {
			// A Long code is narrowed to int.
			return (int) ((Long) o).longValue();
		}
		// Any other type throws an unchecked exception rather than returning a code.
		throw new RuntimeException("Unexpected type for bundle response code: " + o.getClass().getName());
	}

	public static String getResponseDesc(int code) {
		String[] serverDescs = ("0:OK/1:User Canceled/2:Unknown/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		String[] helperDescs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
				+ "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
				+ "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
				+ "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
		// Helper codes map by their distance from -1000; for example, -1003 gives index 3,
		// "-1003:Purchase signature verification failed". Codes below -1010 run past the array and
		// read as Unknown IAB Helper Error.
		if (code <= -1000) {
			int index = -1000 - code;
			if (index >= 0 && index < helperDescs.length) {
				return helperDescs[index];
			}
			return code + ":Unknown IAB Helper Error";
		} else if (code < 0 || code >= serverDescs.length) {
			return code + ":Unknown";
		}
		return serverDescs[code];
	}
}
