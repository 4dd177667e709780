/*
 * Keeps the state for Amazon IAP requests in package-private fields that AmazonPurchasingListener
 * reads. requestProducts stores the sku set and updates callback, then asks for product data and
 * purchase updates. startPurchase stores one sku and the purchase callback, then starts the
 * purchase. Both register a new listener bound to this manager before sending the request.
 */
package jp.selmelor.library.amazon;

import android.content.Context;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;

import java.util.Set;

public final class PurchaseManager {

	public interface UpdatesCallback {
		void onResult(boolean success, PurchaseUpdatesResponse response);
	}

	public interface PurchaseResponseCallback {
		void onResult(boolean success, PurchaseResponse response);
	}

	Set<String> skus;
	String sku;

	UpdatesCallback updatesCallback;
	PurchaseResponseCallback purchaseCallback;

	private final Context context;

	public PurchaseManager(Context context) {
		this.context = context;
	}

	public final void requestProducts(Set<String> skus, UpdatesCallback callback) {
		// Fields are set before the listener is registered, so its callbacks find the callback and
		// sku set in place.
		this.skus = skus;
		this.updatesCallback = callback;

		PurchasingService.registerListener(context, new AmazonPurchasingListener(this));
		PurchasingService.getProductData(skus);
		// true asks for the full purchase history rather than only changes since the last call.
		PurchasingService.getPurchaseUpdates(true);
	}

	public final void startPurchase(String sku, PurchaseResponseCallback callback) {
		this.sku = sku;
		this.purchaseCallback = callback;

		PurchasingService.registerListener(context, new AmazonPurchasingListener(this));
		PurchasingService.purchase(sku);
	}

}
