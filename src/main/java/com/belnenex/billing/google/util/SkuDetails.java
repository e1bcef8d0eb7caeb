package com.belnenex.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU as Play billing's getSkuDetails answers it.
 */
public class SkuDetails {
	String mSku;
	String mJson;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		mJson = jsonSkuDetails;
		// Only productId is read. A missing one gives an empty SKU, and malformed JSON throws.
		mSku = new JSONObject(jsonSkuDetails).optString("productId");
	}

	public String getSku() { return mSku; }
	public String toString() { return "SkuDetails:" + mJson; }
}
