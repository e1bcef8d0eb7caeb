/*
 * Talks to Google Play's billing service through its binder interface. startSetup binds, and the
 * connection callback starts queryInventoryAsync, which pages through owned purchases on a worker
 * thread and posts the result to the main looper. launchPurchaseFlow stores the listener and
 * request code that handleActivityResult later checks, so each purchase screen pairs with one
 * result. consume and the purchase calls use mService directly, so they need setup to have
 * connected first. dispose unbinds and drops the service and any pending purchase listener.
 */
package com.belnenex.billing.google.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of Google Play's in-app billing service (API version 3): binds to it, queries the owned
 * purchases, launches the purchase screen, reads its result and consumes purchases.
 */
public class IabHelper {
	static final String TAG = "Picto IabHelper";

	/**
	 * Codes the Play service itself returns, with 0 meaning success.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * This helper's own codes, negative so they stand apart from the service's codes in one
	 * IabResult.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Item type sent with every service call, so only one-time in-app products are queried, bought
	 * or consumed here.
	 */
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase, SkuDetails details, String signedData, String signature);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	Context mContext;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Posts to the main looper, so the inventory listener runs on the main thread even though the
	 * query finishes on a worker thread.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Request code and SKU details of the purchase in flight, read back by handleActivityResult.
	 */
	int mRequestCode;
	SkuDetails mPurchasingSkuDetails;
	/**
	 * Set while a purchase screen's result is awaited; handleActivityResult clears it so a result
	 * is delivered once.
	 */
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx) {
		// The application context, so the binding is not tied to the activity passed in.
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Binds to the billing service and, once it is connected and supports in-app items, queries
	 * the inventory; the listener gets either the inventory or the failure.
	 */
	public void startSetup(final QueryInventoryFinishedListener listener) {
		// The system calls these on the main thread after bindService returns; a successful
		// connection starts the inventory query.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The service process is gone; the reference is dropped until the system
				// reconnects and onServiceConnected runs again, which starts another inventory
				// query.
				mService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// No usable binder: reported as billing unavailable with no inventory.
				if (mService == null) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable."), null);
					return;
				}
				queryInventoryAsync(listener);
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package limits binding to the Play Store app; newer Android versions reject
		// implicit service intents.
		serviceIntent.setPackage("com.android.vending");
		boolean bound = false;
		// bindService can throw instead of returning false; both cases end in the unavailable
		// branch below.
		try {
			bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Log.d(TAG, "bindService failed: " + e);
		}
		// On failure the listener runs synchronously inside startSetup, and mServiceConn is
		// cleared so dispose does not unbind a connection that never bound.
		if (!bound) {
			mServiceConn = null;
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
		}
	}

	void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// A worker thread, because isBillingSupported and getPurchases are blocking binder calls.
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				Inventory inventory = new Inventory();
				try {
					// 3 is the billing API version that every service call in this class passes.
					int response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						result = new IabResult(response, "Billing v3 not supported.");
						// Any failure leaves a null inventory, so a listener must not read the
						// inventory of a failed result.
						inventory = null;
					}
					else {
						result = queryPurchases(inventory);
					}
				} catch (Exception e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error querying inventory: " + e);
					inventory = null;
				}

				// Final copies, so the posted runnable can capture them.
				final IabResult const_result = result;
				final Inventory const_inventory = inventory;
				mMainHandler.post(new Runnable() {
					public void run() {
						listener.onQueryInventoryFinished(const_result, const_inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Adds each page of owned purchases to the inventory and returns the first error code as a
	 * result; exceptions propagate to queryInventoryAsync, which reports
	 * IABHELPER_REMOTE_EXCEPTION. Example: a first page with token "t1" and a second page with
	 * none make two getPurchases calls, and both pages' purchases end up in the inventory.
	 */
	IabResult queryPurchases(Inventory inventory) throws Exception {
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = owned.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory.");

			ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// The signature list is only checked for presence; purchases are built from the data
			// list alone.
			if (purchaseDataList == null || signatureList == null)
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");

			// A malformed entry makes Purchase throw JSONException, which aborts the whole query
			// through the catch in queryInventoryAsync.
			for (int i = 0; i < purchaseDataList.size(); i++)
				inventory.addPurchase(new Purchase(purchaseDataList.get(i)));

			// A non-empty token asks for the next page; null or empty ends the loop.
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && continueToken.length() > 0);

		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Starts Play's purchase screen for the SKU; its result comes back through
	 * handleActivityResult with this request code.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		mPurchaseListener = listener;
		mRequestCode = requestCode;
		// Reset, so a failed lookup does not report the details of an earlier purchase.
		mPurchasingSkuDetails = null;
		try {
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add(sku);
			Bundle query = new Bundle();
			query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
			Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
			// The details only enrich the callbacks; a failed or empty lookup leaves them null and
			// the purchase still goes ahead.
			if (details.getInt(RESPONSE_CODE) == BILLING_RESPONSE_RESULT_OK && detailsList != null && detailsList.size() > 0)
				mPurchasingSkuDetails = new SkuDetails(detailsList.get(0));

			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buyIntentBundle.getInt(RESPONSE_CODE);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// Reported at once; no screen opens, so handleActivityResult gets no result for
				// this attempt.
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null, mPurchasingSkuDetails, null, null);
				return;
			}

			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// The screen's result reaches the activity's onActivityResult under requestCode and
			// has to be forwarded to handleActivityResult.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			// Any exception from the service calls or from starting the screen is reported as a
			// remote exception.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to send intent: " + e), null, mPurchasingSkuDetails, null, null);
		}
	}

	/**
	 * Reads the purchase screen's result; false when the request code is not this helper's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with a different code, or one that arrives when no purchase is pending, returns
		// false and is left to other handlers.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the callback, so a repeated call returns false instead of delivering
		// again.
		mPurchaseListener = null;

		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null, mPurchasingSkuDetails, null, null);
			return true;
		}

		// A missing RESPONSE_CODE extra counts as OK, so success then rests on resultCode and the
		// purchase data.
		int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

		// Example cases: RESULT_OK with response 0 and data gives success; RESULT_OK with response
		// 1 gives IabResult(1); RESULT_CANCELED gives -1005; any other resultCode gives -1006.
		if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK && purchaseData != null) {
			try {
				Purchase purchase = new Purchase(purchaseData);
				// This class does not check the signature; the raw JSON and the signature go to
				// the listener as received.
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase, mPurchasingSkuDetails, purchaseData, dataSignature);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null, mPurchasingSkuDetails, null, null);
			}
		}
		else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchashing item."), null, mPurchasingSkuDetails, null, null);
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null, mPurchasingSkuDetails, null, null);
		}
		else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null, mPurchasingSkuDetails, null, null);
		}
		return true;
	}

	/**
	 * Consumes each purchase in turn and reports one result per purchase.
	 */
	public void consume(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		// One result per purchase, in the order of the input list.
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			try {
				// A blocking binder call on the caller's thread, keyed by the purchase token.
				int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
				results.add(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
			} catch (Exception e) {
				// A failure on one purchase is recorded and the loop goes on with the rest.
				results.add(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase));
			}
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	public void dispose() {
		// Unbinds only what startSetup bound, and clearing the field makes a second dispose skip
		// the unbind.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		// With no pending listener, a late purchase result makes handleActivityResult return
		// false.
		mPurchaseListener = null;
	}
}
