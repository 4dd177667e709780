package jp.selmelor.library.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Google Play reports it (its signed purchase data).
 */
public final class Purchase {

	public final String sku;
	public final String developerPayload;

	Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
	}
}
