/*
 * Abstract vertical-slide service that also takes on the purchase-update and inventory-query
 * callback interfaces. Subclasses must implement those callbacks. It adds a product-ID set that
 * starts empty.
 */
package jp.selmelor.slide.service;

import java.util.HashSet;
import java.util.Set;

import jp.selmelor.library.amazon.PurchaseManager;
import jp.selmelor.library.util.BillingHelper;

public abstract class SlideVerticalBillingService extends SlideVerticalService implements PurchaseManager.UpdatesCallback, BillingHelper.QueryInventoryListener {
	protected Set<String> productIds = new HashSet<>();
}
