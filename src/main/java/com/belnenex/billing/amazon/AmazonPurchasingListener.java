package com.belnenex.billing.amazon;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Bridges Amazon IAP callbacks to AmazonInAppChargeResult. setAmazonInAppChargeResult must be
 * called before Init, since every callback path dereferences the result listener.
 */
public class AmazonPurchasingListener implements PurchasingListener {
    private static final String TAG = "AmazonPurchasingListener";
    private Activity m_MainActivity;
    private  boolean m_SandboxMode = false;
    private  String m_curSku = null;
    public interface AmazonInAppChargeResult
    {
        /**
         * isSucc is 0 when a consumable receipt is reported as purchased and -1 when it was
         * canceled. Failures go to ErrorMsg instead.
         */
        void InAppChargeResult(int isSucc, String itemCode, String receiprId,String userId);
        void ErrorMsg(final String e);
    }
    private AmazonInAppChargeResult m_amazonInAppChargeResult;
    public void setAmazonInAppChargeResult(AmazonInAppChargeResult const_result_AmazonInAppChargeResult)
    {
        m_amazonInAppChargeResult = const_result_AmazonInAppChargeResult;
    }
    public  AmazonPurchasingListener(Activity atv)
    {
        m_MainActivity = atv;
    }
    public void Init()
    {
        Log.d(TAG, "onCreate: registering PurchasingListener");

        // Registers this object as the receiver of all PurchasingService responses. It uses the
        // application context, so the listener is not tied to this Activity instance.
        PurchasingService.registerListener(m_MainActivity.getApplicationContext(), this);
        m_SandboxMode = PurchasingService.IS_SANDBOX_MODE;
        Log.d(TAG, "IS_SANDBOX_MODE:" + m_SandboxMode);
    }

    public void BuyItem(final String item_code)
    {
        // Remembered so that Update re-requests product data for the SKU while the purchase is
        // pending. handleReceipt clears it once a non-canceled consumable receipt has been
        // reported.
        m_curSku = item_code;
        PurchasingService.purchase(item_code);
    }
    public void Fulfillment(final String receiptId) {
        Log.d(TAG, "Purchase Complete Fulfillment() Call!!");
        // The caller passes the receiptId it got from InAppChargeResult, after granting the item.
        // Only FULFILLED is ever sent from here.
        PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    }
    public void Start()
    {
        Log.d(TAG, "onStart()");
    }
    /**
     * Requests user data on every call. Product data is requested only while m_curSku is non-null,
     * so at most one SKU is queried.
     */
    public void Update() {
        Log.d(TAG, "onResume: call getUserData");
        PurchasingService.getUserData();
        if (m_curSku != null) {
            Log.d(TAG, "onStart: call getProductData for skus: " + m_curSku);
           final Set<String> productSkus = new HashSet<String>();
            productSkus.add(m_curSku);
            PurchasingService.getProductData(productSkus);
        }
    }

    private void revokeConsumablePurchase(final Receipt i_receipt, final UserData userData) {
        // Reports the revoked purchase to the callback with result -1
        Log.d(TAG, "revokeConsumablePurchase()");
        // Reports the receipt but leaves m_curSku unchanged, so Update keeps querying that SKU.
        m_amazonInAppChargeResult.InAppChargeResult(-1,i_receipt.getSku(),i_receipt.getReceiptId(),userData.getUserId());
    }

    private boolean verifyReceiptFromYourService(final Receipt i_receipt, final UserData userData) {
        // No verification is done here; the receipt is reported to the callback with result 0
        Log.d(TAG, "verifyReceiptFromYourService()");
        // Always returns true, so every non-canceled consumable receipt is reported with 0 and
        // clears m_curSku.
        m_amazonInAppChargeResult.InAppChargeResult(0,i_receipt.getSku(),i_receipt.getReceiptId(),userData.getUserId());
        return true;
    }
    public void handleReceipt(Receipt i_receipt,UserData userData) {
        // Only CONSUMABLE receipts are handled. Entitlement and subscription receipts fall through
        // with no callback and no log.
        switch(i_receipt.getProductType()) {

            case CONSUMABLE:
                // Any Throwable is caught and logged, including one thrown by the result listener
                // itself. In that case m_curSku stays set.
                try {
                    if (i_receipt.isCanceled()) {
                        revokeConsumablePurchase(i_receipt,userData);
                    } else if (verifyReceiptFromYourService(i_receipt,userData)) {
                        m_curSku = null;
                    }
                } catch (Throwable e) {
                    // the receipt wasn't formatted as expected,
                    Log.d(TAG, "onPurchaseUpdatesResponse: Purchase cannot be completed, please retry");
                }
                break;
        }
    }
    /**
     * When the UserData response is received, nothing is done on success.
     * If the request failed, the error is reported to the callback.
     * @param response the UserDataResponse from the request
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {

        final UserDataResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:

                // User data is not stored. Receipts take their user data from each response
                // instead.
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                // NOT_SUPPORTED is reported the same way as FAILED, so the callback cannot tell
                // the two apart.
                m_amazonInAppChargeResult.ErrorMsg("onUserDataResponse: FAILED or NOT_SUPPORTED");
                break;
        }

    }


    /**
     * When the ProductData response is received, the unavailable SKUs and
     * the product data from the response are logged.
     *
     * @param response the ProductDataResponse from the request
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {

        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // Unavailable SKUs are only logged and never reported to the callback.
                final Set<String> unableSkus = response.getUnavailableSkus();
                Log.d(TAG, "onProductDataResponse: " + unableSkus.size()+ " unavailable skus");
                /*
                 * Get the SKU that is no longer available from the list of unavailable SKUs.
                 */
                for (final String s : response.getUnavailableSkus()) {
                    Log.v(TAG, "Unavailable SKU:" + s);
                }

                /*
                 * Get the item data from the response.
                 */
                final Map<String, Product> catalog = response.getProductData();
                /*
                 * Loop through the items.
                 */
                for (final String key : catalog.keySet()) {
                    /**
                     * Get the product from the hash map  by its SKU.
                     */
                    final Product skuItem = catalog.get(key);

                   // Product details are only logged here, at verbose level.
                   Log.v(TAG, String.format("Product: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",
                            skuItem.getTitle(), skuItem.getProductType(), skuItem.getSku(), skuItem.getPrice(), skuItem.getDescription()));

                } // end for
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                m_amazonInAppChargeResult.ErrorMsg("onProductDataResponse: FAILED or NOT_SUPPORTED");
                break;
        }
    }

    /**
     * This is the callback for purchase updates.
     * If the status is "SUCCESSFUL", get the receipts from the response and
     * handle each one. If there are more pages of receipts, the next request will
     * be initiated. If the status is not successful, the error is reported to the callback.
     *
     * @param response the PurchaseUpdatesResponse from the request
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "response.getReceipts().size() = " + response.getReceipts().size());
                /*
                 * Iterate through receipts and handle each case
                 */
                for (final Receipt receipt : response.getReceipts()) {
                   // Each receipt on the page is reported with the same response-level user data.
                   handleReceipt(receipt,response.getUserData());
                }

                /*
                 * If more pages of purchase updates are available, the next
                 * call to getPurchaseUpdates should be initiated.
                 */

                if (response.hasMore()) {
                    Log.d(TAG, "Initiating Another Purchase Updates with offset: "
                            + response.toString());
                    // Passing false continues from the stored offset instead of restarting from
                    // the first receipt. This loop ends once hasMore returns false.
                    PurchasingService.getPurchaseUpdates(false);
                }

                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onProductDataResponse: failed, should retry request");
                m_amazonInAppChargeResult.ErrorMsg("onPurchaseUpdatesResponse: FAILED or NOT_SUPPORTED");
                break;

        }
    }

    /**
     * Callback method from PurchasingService request that provides information
     * about a previous purchase request.  The response status will indicate if the request
     * was successful or not.
     * <p>
     * If the purchase request was successful, the receipt is handled;
     * otherwise the error is reported to the callback.
     *
     * @param response the PurchaseResponse from the request
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        /*
         * Get the request id, user data and request status from the
         * original request.
         */
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();

        final PurchaseResponse.RequestStatus status = response.getRequestStatus();

        /*
         * Determine how the original request succeeded or failed.
         * Take appropriate action.
         */

        switch (status) {
            case SUCCESSFUL:  // A successful result include the ReceiptId
                Receipt receipt = response.getReceipt();
                // A successful purchase goes through the same path as a purchase update, so the
                // callback sees the same 0 or -1 result either way.
                handleReceipt(receipt,response.getUserData());

                break;
            case INVALID_SKU:
                // If the SKU is invalid, there's no further action on the part of
                // your application or Amazon; update your app to use the correct SKU.
                Log.d(TAG, "onPurchaseResponse: invalid SKU! SKU = " + response.getReceipt().getSku());

                m_amazonInAppChargeResult.ErrorMsg("onPurchaseResponse: INVALID_SKU (" + response.getReceipt().getSku()+")");
                break;
            case ALREADY_PURCHASED:
                // This is reported as an error rather than a success, so no receipt reaches
                // InAppChargeResult for this status.
                Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                // if the receipt is for an already purchased subscription or entitlement item
                // the status will be ALREADY_PURCHASED.  The customer should receive the entitlement
                // for this item.  In the case of a consumable item, the ALREADY_PURCHASED status
                // will never appear, and we should never get here.
                m_amazonInAppChargeResult.ErrorMsg("onPurchaseResponse: ALREADY_PURCHASED");
                break;
            // Any status not listed in this switch is silently ignored.
            case FAILED:  // Purchase Failed, or Not Supported (on Devices that aren't Amazon Appstore supported platforms)
            case NOT_SUPPORTED:
                Log.d(TAG, "onPurchaseResponse: failed!!!");
                m_amazonInAppChargeResult.ErrorMsg("onPurchaseResponse: FAILED or NOT_SUPPORTED");
                break;
        }
    }

}
