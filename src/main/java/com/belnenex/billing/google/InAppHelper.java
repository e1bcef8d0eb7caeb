/*
 * Wraps one IabHelper for the Billing activity. Init creates the helper and starts setup, and
 * setup ends with an inventory query. BuyItemAsync opens the purchase screen, onActivityResult
 * hands that screen's result back, ConsumeItemSync consumes purchases, and Destroy unbinds. Init
 * must run before any other method, since each of them uses the helper it creates.
 */
package com.belnenex.billing.google;

import android.app.Activity;
import android.content.Intent;

import com.belnenex.billing.google.util.IabHelper;
import com.belnenex.billing.google.util.Purchase;

import java.util.List;

/**
 * Google Play purchases for the Billing activity: set-up with the inventory query, the purchase
 * screen and the consumption of purchases, each reporting to the listener given to Init.
 */
public class InAppHelper {
	/**
	 * The request code the purchase screen comes back with; onActivityResult claims only results
	 * that carry it.
	 */
	static final int PURCHASE_REQUEST_CODE = 10001;

	private Activity m_activity = null;
	private IabHelper m_helper = null;
	private IabHelper.OnIabPurchaseFinishedListener m_purchaseListener = null;
	private IabHelper.OnConsumeMultiFinishedListener m_consumeListener = null;

	public void Init(Activity activity, IabHelper.QueryInventoryFinishedListener queryListener,
			IabHelper.OnIabPurchaseFinishedListener purchaseListener, IabHelper.OnConsumeMultiFinishedListener consumeListener) {
		m_activity = activity;
		m_purchaseListener = purchaseListener;
		m_consumeListener = consumeListener;

		m_helper = new IabHelper(activity);
		m_helper.startSetup(queryListener);
	}

	public void BuyItemAsync(final String item_code) {
		// launchPurchaseFlow starts an activity for result, so it is posted to the activity's UI
		// thread, and this method returns before the screen opens.
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				m_helper.launchPurchaseFlow(m_activity, item_code, PURCHASE_REQUEST_CODE, m_purchaseListener);
			}
		});
	}

	/**
	 * Runs on the caller's thread and returns only after every purchase has been tried and the
	 * consume listener has run.
	 */
	public void ConsumeItemSync(List<Purchase> purchases) {
		m_helper.consume(purchases, m_consumeListener);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return m_helper.handleActivityResult(requestCode, resultCode, data);
	}

	public void Destroy() {
		m_helper.dispose();
	}
}
