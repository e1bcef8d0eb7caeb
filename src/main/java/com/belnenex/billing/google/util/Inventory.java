package com.belnenex.billing.google.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases that Play billing holds for this app, as the inventory query found them.
 */
public class Inventory {
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		// Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
		mPurchaseMap.put(p.getSku(), p);
	}

	public List<Purchase> getAllPurchases() {
		// A copy in no set order; changing the list leaves the inventory unchanged.
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
