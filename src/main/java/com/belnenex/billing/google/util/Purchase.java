package com.belnenex.billing.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play billing reports it: the signed purchase JSON and its signature.
 */
public class Purchase {
	String mOriginalJson;
	String mSignature;
	String mSku;
	String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
