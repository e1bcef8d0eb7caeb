package com.belnenex.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play billing reports it in its signed purchase JSON.
 */
public class Purchase {
	String mOriginalJson;
	String mSku;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		// Kept whole for toString.
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// A missing field gives an empty string, not an exception; only malformed JSON throws.
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
