/*
 * Stand-in for Amazon's In-App Purchasing SDK model (com.amazon.device.iap.model.Receipt), which no
 * registry serves. The stand-in service makes none.
 */
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {

	private final String receiptId;
	private final String sku;
	private final Date cancelDate;

	public Receipt(String receiptId, String sku, Date cancelDate) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.cancelDate = cancelDate;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getSku() {
		return sku;
	}

	public Date getCancelDate() {
		return cancelDate;
	}

	public boolean isCanceled() {
		return cancelDate != null;
	}
}
