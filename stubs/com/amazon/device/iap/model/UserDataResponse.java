/*
 * Stand-in for Amazon's In-App Purchasing SDK model (com.amazon.device.iap.model.UserDataResponse),
 * which no registry serves. The app reads nothing from it.
 */
package com.amazon.device.iap.model;

public final class UserDataResponse {
}
