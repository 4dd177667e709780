/*
 * Stand-in for Amazon's In-App Purchasing SDK model
 * (com.amazon.device.iap.model.PurchaseUpdatesResponse), which no registry serves.
 */
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Holds a status and a receipt list, and hands both back exactly as constructed.
 */
public final class PurchaseUpdatesResponse {

	public enum RequestStatus {
		SUCCESSFUL, FAILED, NOT_SUPPORTED
	}

	private final RequestStatus requestStatus;
	private final List<Receipt> receipts;

	public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts) {
		this.requestStatus = requestStatus;
		this.receipts = receipts;
	}

	public RequestStatus getRequestStatus() {
		return requestStatus;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}
}
