/*
 * Stands in for Google Play's in-app billing v3 interface (the IInAppBillingService.aidl that Google
 * ships with its billing sample), which no registry serves. Billing is not rebuilt: only the calls
 * the app makes, and whatever binder the app is handed, every answer is response 3 (billing
 * unavailable), so nothing is bought or owned. Where no Play billing service is installed (as under
 * Robolectric), nothing binds and it is never reached.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		static final int BILLING_UNAVAILABLE = 3;

		public static IInAppBillingService asInterface(final IBinder obj) {
			if (obj == null) {
				return null;
			}
			return new IInAppBillingService() {
				public IBinder asBinder() {
					return obj;
				}

				public int isBillingSupported(int apiVersion, String packageName, String type) {
					return BILLING_UNAVAILABLE;
				}

				public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
					return unavailable();
				}

				public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
					return unavailable();
				}
			};
		}

		private static Bundle unavailable() {
			Bundle answer = new Bundle();
			answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
			return answer;
		}
	}
}
