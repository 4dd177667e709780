/*
 * Receives Amazon IAP callbacks for one PurchaseManager and acts on the fields it set: the sku set
 * and updates callback from requestProducts, and the sku and purchase callback from startPurchase.
 * Receipts are marked fulfilled or unavailable depending on whether their sku was requested. The
 * purchase outcome is shown as a toast, and each result is passed on to the manager's callback.
 * Product-data and user-data responses are ignored.
 */
package jp.selmelor.library.amazon;

import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import jp.selmelor.base.data.BaseApp;
import jp.selmelor.res.R;

public final class AmazonPurchasingListener implements PurchasingListener {

	private final PurchaseManager manager;

	public AmazonPurchasingListener(PurchaseManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		PurchaseManager manager = this.manager;

		if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
			for (Receipt r : response.getReceipts()) {
				if (!r.isCanceled()) {
					// Only receipts that are not canceled are reported. Each one is FULFILLED when
					// its sku is in the requested set, and UNAVAILABLE otherwise.
					PurchasingService.notifyFulfillment(r.getReceiptId(), manager.skus.contains(r.getSku()) ? FulfillmentResult.FULFILLED : FulfillmentResult.UNAVAILABLE);
				}
			}
		}
		// Called for every status; the boolean tells the caller whether the request succeeded.
		manager.updatesCallback.onResult(response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, response);
	}

	@Override
	public final void onPurchaseResponse(PurchaseResponse response) {
		PurchaseManager manager = this.manager;

		// True for a successful, non-canceled receipt or for ALREADY_PURCHASED. Every other
		// status, or a canceled receipt, gives false.
		boolean result = response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL && !response.getReceipt().isCanceled() ||
				response.getRequestStatus() == PurchaseResponse.RequestStatus.ALREADY_PURCHASED;

		// Any false result keeps this default, so failures are also shown as canceled.
		int message = R.string.toast_purchase_canceled;
		if (result) {
			switch (response.getRequestStatus()) {
				case SUCCESSFUL:
					if (!response.getReceipt().isCanceled()) {
						message = R.string.toast_purchase_completed;
						// Fulfilled only when the receipt's sku equals the sku passed to
						// startPurchase.
						PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), manager.sku.equals(response.getReceipt().getSku()) ? FulfillmentResult.FULFILLED : FulfillmentResult.UNAVAILABLE);
					}
					break;
				case ALREADY_PURCHASED:
					message = R.string.toast_already_purchased;
					break;
			}
		}
		// Uses the application context, because the listener holds no activity.
		Toast.makeText(BaseApp.getAppContext(), message, Toast.LENGTH_LONG).show();

		manager.purchaseCallback.onResult(result, response);
	}

	@Override
	public final void onProductDataResponse(ProductDataResponse response) {
		// do nothing
	}

	@Override
	public final void onUserDataResponse(UserDataResponse response) {
		// do nothing
	}
}
