/*
 * Stand-in for Amazon's In-App Purchasing SDK model (com.amazon.device.iap.model.FulfillmentResult),
 * which no registry serves.
 */
package com.amazon.device.iap.model;

public enum FulfillmentResult {
	FULFILLED, UNAVAILABLE
}
