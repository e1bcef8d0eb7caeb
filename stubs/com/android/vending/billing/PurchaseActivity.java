// Stand-in for Google Play's purchase screen: paid (set by a test through
// InAppBillingService.setPaid) it records the purchase and returns its signed data; unpaid it
// returns as the user's cancel.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.UUID;

public class PurchaseActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sku = getIntent().getStringExtra("sku");
		Intent data = new Intent();
		try {
			// Answers at once and shows nothing, where Google Play shows a dialog and waits for
			// the user.
			if (!InAppBillingService.s_paid) {
				data.putExtra("RESPONSE_CODE", InAppBillingService.RESULT_USER_CANCELED);
				setResult(RESULT_CANCELED, data);
			}
			else {
				String token = UUID.randomUUID().toString();
				JSONObject purchase = new JSONObject();
				purchase.put("orderId", "GPA." + token.substring(0, 18));
				purchase.put("packageName", getIntent().getStringExtra("packageName"));
				purchase.put("productId", sku);
				purchase.put("purchaseTime", System.currentTimeMillis());
				purchase.put("purchaseState", 0);
				purchase.put("purchaseToken", token);
				String json = purchase.toString();
				// A Base64 SHA-256 digest, not the RSA signature Google Play sends.
				String signature = java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8")));
				synchronized (InAppBillingService.s_owned) {
					InAppBillingService.s_owned.put(sku, new String[] { json, signature });
				}
				data.putExtra("RESPONSE_CODE", InAppBillingService.RESULT_OK);
				data.putExtra("INAPP_PURCHASE_DATA", json);
				data.putExtra("INAPP_DATA_SIGNATURE", signature);
				setResult(RESULT_OK, data);
			}
		} catch (Exception e) {
			data.putExtra("RESPONSE_CODE", InAppBillingService.RESULT_ERROR);
			setResult(RESULT_OK, data);
		}
		finish();
	}
}
