/*
 * Stand-in for Amazon's In-App Purchasing SDK (com.amazon.device.iap.PurchasingService), which no
 * registry serves. It is a billing service that answers unpaid: no purchase succeeds and the
 * purchase updates hold no receipt. Answers reach the registered listener on the main thread, as
 * the SDK's do.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.Set;

public final class PurchasingService {

	private static PurchasingListener listener;

	private PurchasingService() {
	}

	public static void registerListener(Context context, PurchasingListener purchasingListener) {
		listener = purchasingListener;
	}

	public static void getProductData(Set<String> skus) {
		final PurchasingListener target = listener;
		post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onProductDataResponse(new ProductDataResponse());
				}
			}
		});
	}

	public static void getPurchaseUpdates(boolean reset) {
		final PurchasingListener target = listener;
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
				new ArrayList<Receipt>());
		post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onPurchaseUpdatesResponse(response);
				}
			}
		});
	}

	public static void purchase(String sku) {
		final PurchasingListener target = listener;
		final PurchaseResponse response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
		post(new Runnable() {
			@Override
			public void run() {
				if (target != null) {
					target.onPurchaseResponse(response);
				}
			}
		});
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		// nothing to report to: there is no store
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
