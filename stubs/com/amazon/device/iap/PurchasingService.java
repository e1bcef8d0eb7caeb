// Stand-in for the Amazon Appstore SDK's PurchasingService (the served amazon-appstore-sdk lacks
// IS_SANDBOX_MODE, which the code reads): a sandbox store for one signed-in user. Unpaid, the
// default, a purchase fails; paid, set by a test through setPaid(true), it succeeds with a
// consumable receipt that stays in the purchase updates until it is fulfilled. It holds no
// catalogue, so product data names every SKU unavailable. Answers come on the main thread.
// receipt() and unfulfilled() are Amazon's side of its receipts (the receipt service answers
// from them).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
	/**
	 * Always true in this stub; the SDK sets it by whether the app runs against the sandbox
	 * tester.
	 */
	public static boolean IS_SANDBOX_MODE = true;

	public static final UserData USER = new UserData("amzn1.account.sandbox", "US");
	private static PurchasingListener s_listener = null;
	private static boolean s_paid = false;
	private static final Map<String, Receipt> s_receipts = new HashMap<String, Receipt>();
	private static final Map<String, Receipt> s_unfulfilled = new LinkedHashMap<String, Receipt>();
	private static final Handler s_handler = new Handler(Looper.getMainLooper());

	public static void setPaid(boolean paid) {
		s_paid = paid;
	}

	public static void registerListener(Context context, PurchasingListener listener) {
		s_listener = listener;
	}

	public static RequestId purchase(final String sku) {
		final RequestId id = new RequestId();
		s_handler.post(new Runnable() {
			public void run() {
				if (!s_paid) {
					s_listener.onPurchaseResponse(new PurchaseResponse(id, USER, PurchaseResponse.RequestStatus.FAILED, null));
					return;
				}
				Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE, false);
				synchronized (s_unfulfilled) {
					s_receipts.put(receipt.getReceiptId(), receipt);
					s_unfulfilled.put(receipt.getReceiptId(), receipt);
				}
				s_listener.onPurchaseResponse(new PurchaseResponse(id, USER, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt));
			}
		});
		return id;
	}

	public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
		if (result == FulfillmentResult.FULFILLED) {
			synchronized (s_unfulfilled) {
				s_unfulfilled.remove(receiptId);
			}
		}
	}

	public static Receipt receipt(String receiptId) {
		synchronized (s_unfulfilled) {
			return s_receipts.get(receiptId);
		}
	}

	public static List<String> unfulfilled() {
		synchronized (s_unfulfilled) {
			return new ArrayList<String>(s_unfulfilled.keySet());
		}
	}

	public static RequestId getUserData() {
		final RequestId id = new RequestId();
		s_handler.post(new Runnable() {
			public void run() {
				s_listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER));
			}
		});
		return id;
	}

	public static RequestId getProductData(final Set<String> skus) {
		final RequestId id = new RequestId();
		s_handler.post(new Runnable() {
			public void run() {
				s_listener.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL, skus, new HashMap<String, Product>()));
			}
		});
		return id;
	}

	/**
	 * reset is ignored here; in the SDK, true asks for the whole purchase history rather than
	 * changes since the last call.
	 */
	public static RequestId getPurchaseUpdates(boolean reset) {
		final RequestId id = new RequestId();
		s_handler.post(new Runnable() {
			public void run() {
				ArrayList<Receipt> receipts;
				synchronized (s_unfulfilled) {
					receipts = new ArrayList<Receipt>(s_unfulfilled.values());
				}
				s_listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, receipts, false));
			}
		});
		return id;
	}
}
