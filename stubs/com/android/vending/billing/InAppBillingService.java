// Stand-in for Google Play's in-app billing service (what IabHelper binds to): it keeps the
// purchases it made per SKU, answers the inventory, hands out the purchase screen
// (PurchaseActivity) and consumes purchases. It answers unpaid unless a test calls setPaid(true).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends Service {
	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_ERROR = 6;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	static boolean s_paid = false;
	// purchase data JSON and signature per SKU, for what is owned and not yet consumed
	static final Map<String, String[]> s_owned = new LinkedHashMap<String, String[]>();

	public static void setPaid(boolean paid) {
		s_paid = paid;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : 3;
			}

			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
				// the stand-in holds no store listing
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", RESULT_OK);
				b.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
				return b;
			}

			// type and developerPayload are ignored; Play would return the payload in the purchase
			// data.
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle b = new Bundle();
				synchronized (s_owned) {
					if (s_owned.containsKey(sku)) {
						b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
						return b;
					}
				}
				Intent screen = new Intent(InAppBillingService.this, PurchaseActivity.class);
				screen.putExtra("sku", sku);
				screen.putExtra("packageName", packageName);
				b.putInt("RESPONSE_CODE", RESULT_OK);
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
				return b;
			}

			// Unlike Play, no INAPP_PURCHASE_ITEM_LIST or continuation token comes back; type and
			// continuationToken are ignored.
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> data = new ArrayList<String>();
				ArrayList<String> signatures = new ArrayList<String>();
				synchronized (s_owned) {
					for (String[] p : s_owned.values()) {
						data.add(p[0]);
						signatures.add(p[1]);
					}
				}
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", RESULT_OK);
				b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
				b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
				return b;
			}

			public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
				synchronized (s_owned) {
					for (Map.Entry<String, String[]> e : s_owned.entrySet()) {
						if (e.getValue()[0].contains("\"" + purchaseToken + "\"")) {
							s_owned.remove(e.getKey());
							return RESULT_OK;
						}
					}
				}
				return RESULT_ITEM_NOT_OWNED;
			}
		};
	}
}
