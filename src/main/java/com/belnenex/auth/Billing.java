/*
 * Runs one in-app purchase inside a 1x1 activity and reports the outcome to Main.MAIN_HANDLER.
 * onCreate picks the store from Main.APP_MARKET_TYPE_2. GOOGLE_PLAY calls buyItem only after its
 * inventory query succeeds, AMAZON registers its result callback and then calls it, and every
 * other type calls it at once. Store callbacks post a verify message to m_purchaseResultHandler,
 * which runs the matching Authenticator.CompletePurchase* call on a new thread and turns its
 * "code|data" reply into a ResultVerifiedBilling message. That message, like ResultItemOwned, is
 * forwarded to the main handler and then finishes this activity.
 */
package com.belnenex.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belnenex.Main;
import com.belnenex.Utils;
import com.belnenex.billing.KoreaInApp;
import com.belnenex.billing.amazon.AmazonPurchasingListener;
import com.belnenex.billing.google.InAppHelper;
import com.belnenex.billing.google.util.IabHelper;
import com.belnenex.billing.google.util.IabResult;
import com.belnenex.billing.google.util.Inventory;
import com.belnenex.billing.google.util.Purchase;
import com.belnenex.billing.google.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Billing extends Activity {

	private static String TAG = "Picto Billing InApp";

	/**
	 * Passed to every CompletePurchase* call. It comes from the intent, or, when have_cipherKey is
	 * false, from Authenticator.ReadyToPurchase() on buyItem's worker thread. The store callbacks
	 * read it later.
	 */
	private String m_cipherKey = null;
	/**
	 * Taken from the "inAppExtraParam" extra and handed unchanged to every verification call. The
	 * worker threads read it.
	 */
	private String m_inAppExtraParam = null;
	/**
	 * Created in onCreate on the UI thread, so its messages are handled there. Every
	 * sendMessageFor* helper posts through it, so none may run before onCreate has assigned it.
	 */
	private Handler m_purchaseResultHandler = null;
	
	private InAppHelper m_googleInAppHelper = null;
	/**
	 * Holds Google purchases waiting for consumption, keyed by SKU. A second purchase of the same
	 * SKU before the consume callback would replace the first entry.
	 */
	private HashMap<String, VerifyGoogleBillingDesc> m_googlePendingConsumePurchaseMmap = null;
	
	/**
	 * True only when the launching intent came from the BuyItem overload that supplies a cipher
	 * key. In that case buyItem skips Authenticator.ReadyToPurchase().
	 */
	private boolean m_haveCipherKey = false;

	/**
	 * Set only by initAmazonBilling. It stays null for other market types, so onStart and onResume
	 * check for null.
	 */
	private AmazonPurchasingListener m_amazonListener = null;

	/**
	 * Message codes for m_purchaseResultHandler. The three Check* codes start verification on a
	 * background thread, and the two Result* codes forward an outcome to Main.MAIN_HANDLER and
	 * finish the activity.
	 */
	private static final int CheckVerifyGoogleBilling = 1;
	private static final int ResultVerifiedBilling = 2;
	private static final int CheckVerifyKoreaBilling = 3;
	private static final int ResultItemOwned = 4;
	private static final int CheckVerifyAmazonBilling = 5;

	/**
	 * Builds the invisible window, initialises KoreaInApp, creates the handler that drives
	 * verification, and reads the intent extras. It then starts the purchase path for
	 * Main.APP_MARKET_TYPE_2. The handler must exist before any init or buy call, because their
	 * callbacks post to it.
	 */
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The layout is looked up by resource name at run time, not through a generated R
		// constant.
		int layout_id = getResources().getIdentifier("picto_game_inspection", "layout", getPackageName());
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(layout_id, null);
		
		this.setContentView(layout);
		
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
	    wm.getDefaultDisplay();
	    
		// Keep the activity window invisible (1x1)
		getWindow().setLayout(1, 1);
		
		// Runs for every market type, not only the domestic stores, because buyItem always
		// registers a KoreaInApp result callback.
		KoreaInApp.initialize(this, Utils.CreatePMID(this));

		m_purchaseResultHandler = new Handler() {				
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case CheckVerifyGoogleBilling:
				{
					final VerifyGoogleBillingDesc desc = (VerifyGoogleBillingDesc)msg.obj;
					
					new Thread(new Runnable() {
						public void run() {
							// On success the reply looks like "OK|<data>" and only the part after
							// the first bar is forwarded. Any other first token is parsed as an
							// integer error code, so it must be numeric.
							String completed_result = Authenticator.CompletePurchaseForGoogle(desc.m_cipherKey, desc.m_purchase.getSku(),desc.m_signed,desc.m_signature, m_inAppExtraParam);
							if (completed_result != null){
								String[] token = completed_result.split("\\|");
								if (token[0].equals("OK")) {
									sendMessageForResultVerifiedBilling(0, token[1]);
								}
								else {
									sendMessageForResultVerifiedBilling(Integer.valueOf(token[0]), null);
								}
							}
							else {
								// -2 marks "no reply from Authenticator", which keeps it apart
								// from the store's own -10 failures and server-supplied codes.
								sendMessageForResultVerifiedBilling(-2, null);
							}
						}
					}).start();					
				}
				break;
				case ResultVerifiedBilling: 
				{
					// arg1 0 means verified, and obj then carries the forwarded reply data. Any
					// other value, such as -1, -2 or -10 or a server code, goes out as
					// ON_BUY_ITEM_FAILED with the code in arg1 and any error text in obj.
					if (msg.arg1 == 0) {
						Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_BUY_ITEM_SUCCESSED.get());
						handle_msg.obj = msg.obj;
						Main.MAIN_HANDLER.sendMessage(handle_msg);
					}
					else {
						Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_BUY_ITEM_FAILED.get());
						handle_msg.obj = msg.obj;
						handle_msg.arg1 = msg.arg1;
						Main.MAIN_HANDLER.sendMessage(handle_msg);
					}
					// Each verification path, successful or not, ends here, so the transparent
					// activity closes once a result has been forwarded.
					Billing.this.finish();
				}
				break;
				case CheckVerifyKoreaBilling:
				{
					final VerifyKoreaBillingDesc desc = (VerifyKoreaBillingDesc)msg.obj;
					new Thread(new Runnable() {
						public void run() {
							String completed_result = null;
							// Only the TSTORE, OLLEH, OZSTORE and NAVER types call a verifier. Any
							// other type leaves completed_result null and reports -2. OZSTORE and
							// NAVER also pass m_signature, which holds the TXID or signature given
							// to sendMessageForVerifyKoreaBilling.
							if (desc.m_app_market_type == Utils.APP_MARKET_TYPE.TSTORE)
								completed_result = Authenticator.CompletePurchaseForTStore(desc.m_cipherKey, desc.m_chargeCode, desc.m_tid, m_inAppExtraParam);
							else if (desc.m_app_market_type == Utils.APP_MARKET_TYPE.OLLEH)
								completed_result = Authenticator.CompletePurchase(desc.m_cipherKey, desc.m_chargeCode, m_inAppExtraParam);
							else if (desc.m_app_market_type == Utils.APP_MARKET_TYPE.OZSTORE)
								completed_result = Authenticator.CompletePurchaseForOZ(desc.m_cipherKey, desc.m_chargeCode, false, desc.m_tid, desc.m_signature, m_inAppExtraParam);
							else if (desc.m_app_market_type == Utils.APP_MARKET_TYPE.NAVER)
								completed_result = Authenticator.CompletePurchaseForNaver(desc.m_cipherKey, desc.m_chargeCode, desc.m_tid, desc.m_signature, m_inAppExtraParam);
							
							if (completed_result != null) {
								String[] token = completed_result.split("\\|");
								if (token[0].equals("OK")) {
									// Unlike the Google and Amazon paths, this forwards the whole
									// reply string, for example "OK|abc" instead of "abc".
									sendMessageForResultVerifiedBilling(0, completed_result);
								}
								else {
									sendMessageForResultVerifiedBilling(Integer.valueOf(token[0]), null);
								}
							}
							else {
								sendMessageForResultVerifiedBilling(-2, null);
							}
						}
					}).start();					
				}
				break;
				case CheckVerifyAmazonBilling:
				{
					final VerifyAmazonBillingDesc desc = (VerifyAmazonBillingDesc)msg.obj;
					new Thread(new Runnable() {
						public void run() {
							String completed_result = Authenticator.CompletePurchaseForAmazon(desc.m_cipherKey, desc.m_chargeCode, desc.m_receiptId, desc.m_userId, m_inAppExtraParam);

							if (completed_result != null){
								String[] token = completed_result.split("\\|");
								if (token[0].equals("OK")) {
									sendMessageForResultVerifiedBilling(0, token[1]);
									// The receipt is fulfilled only after the server has answered
									// OK, and this runs on the worker thread after the success
									// message has been queued.
									m_amazonListener.Fulfillment(desc.m_receiptId);
								}
								else {
									sendMessageForResultVerifiedBilling(Integer.valueOf(token[0]), null);
								}
							}
							else {
								// The null-reply case here attaches an error text, whereas the
								// Google and Korea paths send null.
								sendMessageForResultVerifiedBilling(-2, "CheckVerifyAmazonBilling Fail!!");
							}
						}
					}).start();					
				}
				break;
				
				case ResultItemOwned:
				{
					// Only arg1 is forwarded: the numeric errorCode the store callback reported
					// for an already-owned item.
					Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_CHECK_ITEM_OWNED.get());
					handle_msg.arg1 = msg.arg1;
					Main.MAIN_HANDLER.sendMessage(handle_msg);
					Billing.this.finish();
				}
				}
			}};

		// The intent extras are read after the handler exists and before any store is initialised,
		// because the init paths capture item_code, app_code and is_owned_check.
		m_inAppExtraParam = getIntent().getStringExtra("inAppExtraParam");

		final String item_code = getIntent().getStringExtra("item_code");
		final String app_code = getIntent().getStringExtra("app_code");
		final boolean is_owned_check = getIntent().getBooleanExtra("is_owned_check", false);
	
		// When the extra is absent, m_haveCipherKey defaults to false and m_cipherKey stays null
		// until ReadyToPurchase runs in buyItem.
		m_haveCipherKey = getIntent().getBooleanExtra("have_cipherKey", false);
		m_cipherKey = getIntent().getStringExtra("cipherKey");
		
        // GOOGLE_PLAY and AMAZON need their helpers set up before buyItem can use
        // m_googleInAppHelper or m_amazonListener. Every other type goes straight to buyItem.
        if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.GOOGLE_PLAY.get()) {
            initGoogleBilling(item_code, app_code, is_owned_check);
        }
        else if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.AMAZON.get()) {
				initAmazonBilling(item_code, app_code, is_owned_check);
        }
        else {
			buyItem(item_code, app_code, is_owned_check);
        }
	}
		
	/**
	 * Starts this activity for one item without a cipher key, so buyItem will fetch one through
	 * Authenticator.ReadyToPurchase(). The app code always comes from Main.MARKET_APP_CODE.
	 */
	public static void BuyItem(Context context, String item_code, String inAppExtraParam, boolean is_owned_check){
		Intent i = new Intent(context, Billing.class);
		i.putExtra("item_code", item_code);
		i.putExtra("app_code", Main.MARKET_APP_CODE);
		i.putExtra("is_owned_check", is_owned_check);
		i.putExtra("inAppExtraParam", inAppExtraParam);
		context.startActivity(i);
	}

	/**
	 * Same as the other overload, but it sets have_cipherKey so the supplied key is used and
	 * ReadyToPurchase is skipped.
	 */
	public static void BuyItem(Context context, String item_code, String inAppExtraParam, boolean is_owned_check, String cipherKey){
		Intent i = new Intent(context, Billing.class);
		i.putExtra("item_code", item_code);
		i.putExtra("app_code", Main.MARKET_APP_CODE);
		i.putExtra("is_owned_check", is_owned_check);
		i.putExtra("inAppExtraParam", inAppExtraParam);
		i.putExtra("have_cipherKey", true);
		i.putExtra("cipherKey", cipherKey);
		context.startActivity(i);
	}
	
	/**
	 * Linear search of Authenticator.GetChargeBuildInfo() by m_code. It returns the first matching
	 * position, or -1 when the list is null or has no match. For example, with codes [a, b, c] and
	 * "c", it returns 2.
	 */
	int findItemIndexByItemCode(String item_code) {
		ArrayList<ChargeBuildInfo> chargeBuildInfos = Authenticator.GetChargeBuildInfo();
		
		if (chargeBuildInfos != null) {
			int i = 0;
			for (ChargeBuildInfo info : chargeBuildInfos) {
				if (info.m_code.equals(item_code))
					return i;
				i++;
			}
			
			return -1;
		}
		
		return -1;
	}
	
	/**
	 * Checks that the item is known, then on a new thread gets a cipher key if needed, starts the
	 * store purchase for Main.APP_MARKET_TYPE_2, and registers the KoreaInApp result callback. An
	 * unknown item ends at once with -1, which finishes the activity through
	 * ResultVerifiedBilling.
	 */
	private void buyItem(final String item_code, final String market_app_code, final boolean is_owned_check) {				

		ArrayList<ChargeBuildInfo> chargeBuildInfos = Authenticator.GetChargeBuildInfo();
		int item_index = findItemIndexByItemCode(item_code);
		if (item_index == -1) {
			sendMessageForResultVerifiedBilling(-1, null);
		}
		else {
			// The price is read here on the calling thread. Of the purchase calls below, only the
			// NAVER one uses it.
			final int price = chargeBuildInfos.get(item_index).m_price;
			new Thread(new Runnable() {
				public void run() {
					// ReadyToPurchase runs on this worker thread, not the UI thread, and its
					// result overwrites m_cipherKey for all later verification messages.
					if (m_haveCipherKey == false) {
						Log.d(TAG, "m_haveCipherKey = false" );
						m_cipherKey = Authenticator.ReadyToPurchase();
					}

					if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.TSTORE.get()) {
						KoreaInApp.PurchaseForSK(market_app_code, item_code, is_owned_check, Main.IS_DEBUG_MODE);
					}
					else if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.OLLEH.get()) {
						KoreaInApp.PurchaseForKT(market_app_code, item_code, is_owned_check);
					}
					else if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.OZSTORE.get()) {
						// Only the OZSTORE and NAVER calls upper-case the app code.
						KoreaInApp.PurchaseForLG(market_app_code.toUpperCase(), item_code, is_owned_check);
					}
					else if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.NAVER.get()) {
						KoreaInApp.PurchaseForNaver(market_app_code.toUpperCase(), item_code, price, Main.IS_DEBUG_MODE, Main.IS_NAVER_CHANNELING);
					}
					else if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.GOOGLE_PLAY.get()) {
						m_googleInAppHelper.BuyItemAsync(item_code);
					}
					else if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.AMAZON.get()) {
						m_amazonListener.BuyItem(item_code);
					}
					// The callback is registered on the worker thread after the purchase call
					// above. All four store methods map results the same way: -1 and 0 report -10
					// with errorCode, 1 starts server verification, 2 reports ownership with
					// errorCode parsed as an int, and other values are ignored.
					KoreaInApp.KoreaInAppChargeResult chargeResult = new KoreaInApp.KoreaInAppChargeResult() {
						@Override
						public void KTInAppChargeResult(int result, String errorCode, String TID) {
							Log.d(TAG, "KTInAppChargeResult="+result+" errorCode="+errorCode+" TID="+TID);
							
							switch (result) {
							case -1:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 0:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 1:		//Success
								// The KT result verifies as OLLEH and passes TID as the
								// transaction id with no signature.
								sendMessageForVerifyKoreaBilling(Utils.APP_MARKET_TYPE.OLLEH, m_cipherKey, item_code, TID, null);
								break;
							case 2:		// Already Item Owned
							{
								sendMessageForResultItemOwned(Integer.valueOf(errorCode));
								Log.d(TAG, "is_item_owned = "+errorCode );
							}
							break;
							default:
								break;
							}
						}

						@Override
						public void LGInAppChargeResult(int result, String errorCode, String UKEY, String TXID) {
							
							Log.d(TAG, "LGInAppChargeResult="+result+" errorCode="+errorCode+" UKEY="+UKEY+" TXID="+TXID);
							switch (result) {
							case -1:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 0:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 1:		//Success
								// For OZSTORE, UKEY travels as m_tid and TXID as m_signature.
								sendMessageForVerifyKoreaBilling(Utils.APP_MARKET_TYPE.OZSTORE, m_cipherKey, item_code, UKEY, TXID);
								break;
							case 2:		// Already Item Owned
							{
								sendMessageForResultItemOwned(Integer.valueOf(errorCode));
								Log.d(TAG, "is_item_owned = "+errorCode );
							}
							break;							
							default:
								break;
							}
							
						}

						@Override
						public void SKInAppChargeResult(int result, String errorCode, String TID) {
							Log.d(TAG, "SKInAppChargeResult="+result+" errorCode="+errorCode+" TID="+TID);
							
							switch (result) {
							case -1:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 0:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 1:		// Success
								// The SK result verifies as TSTORE, with TID as the transaction
								// id.
								sendMessageForVerifyKoreaBilling(Utils.APP_MARKET_TYPE.TSTORE, m_cipherKey, item_code, TID, null);
								break;
							case 2:		// Already Item Owned
							{
								sendMessageForResultItemOwned(Integer.valueOf(errorCode));
								Log.d(TAG, "is_item_owned = "+errorCode);
							}
							break;
							default:
								break;
							}
						}

						@Override
						public void NaverInAppChargeResult(int result, String errorCode, String signedData, String signature) {
							Log.d(TAG, "NaverInAppChargeResult="+result+" errorCode="+errorCode+" signedData="+signedData+" signature="+signature);

							switch (result) {
							case -1:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 0:
								sendMessageForResultVerifiedBilling(-10, errorCode);
								break;
							case 1:		//Success
								// For NAVER, signedData travels as m_tid and signature as
								// m_signature.
								sendMessageForVerifyKoreaBilling(Utils.APP_MARKET_TYPE.NAVER, m_cipherKey, item_code, signedData, signature);
								break;
							case 2:		// Already Item Owned
							{
								sendMessageForResultItemOwned(Integer.valueOf(errorCode));
								Log.d(TAG, "is_item_owned = "+errorCode );
							}
							break;
							default:
								break;
							}							
						}
					};
					KoreaInApp.setKoreaInAppChargeResult(chargeResult);
				}
			}).start();
		}
	}

	/**
	 * Creates the consume map and the Google helper with three callbacks: query, purchase and
	 * consume. The query callback consumes leftover consumables and then calls buyItem. The
	 * purchase callback verifies at once, or for consumables only after the consume callback
	 * confirms.
	 */
	private void initGoogleBilling(final String item_code, final String app_code, final boolean is_owned_check){
		m_googlePendingConsumePurchaseMmap = new HashMap<String, VerifyGoogleBillingDesc>();
		
		m_googleInAppHelper = new InAppHelper();
		m_googleInAppHelper.Init(this, 
				// Query
				new IabHelper.QueryInventoryFinishedListener() {
			        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			        	Log.d(TAG, "Query inventory finished.");
			            
			            // Is it a failure?
			            if (result.isFailure()) {
			            	// A failed query ends the flow with -2 and the store response code as
			            	// text, so buyItem is never reached.
			            	Log.d(TAG, "Failed to query inventory: " + result);
			            	sendMessageForResultVerifiedBilling(-2, String.valueOf(result.getResponse()));
			                return;
			            }
			            else {
			            	// Leftover consumables are queued for consumption first, but they have
			            	// no map entry, so consuming them starts no verification.
			            	consumeConsumableItemsForGoogle(inventory);
			            	buyItem(item_code, app_code, is_owned_check);
			                Log.d(TAG, "Query inventory was successful.");
			            }
					}
				}, 
				// Buy
				new IabHelper.OnIabPurchaseFinishedListener() {
					// Callback for when a purchase is finished
				    public void onIabPurchaseFinished(IabResult result, Purchase purchase, SkuDetails details, String signedData, String signature) {
				        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase + ", details: " + details);
				        
				        if (result.isFailure()) {
				        	Log.d(TAG, "Error purchasing: " + result);
				        	sendMessageForResultVerifiedBilling(-10, String.valueOf(result.getResponse()));
				            return;
				        }
				        else {
				        	// SKUs unknown to GetChargeBuildInfo count as non-consumable and are
				        	// verified straight away.
				        	if (isConsumableItemForGoogle(purchase)) {
				        		// Verify after the consumption has finished
				        		VerifyGoogleBillingDesc desc = new VerifyGoogleBillingDesc();
				        		desc.m_cipherKey = m_cipherKey;
				        		desc.m_purchase = purchase;
				        		desc.m_signed = signedData;
				        		desc.m_signature = signature;
				        		// The descriptor is kept so the consume callback can verify with
				        		// the original signed data and signature after the item has been
				        		// consumed.
				        		m_googlePendingConsumePurchaseMmap.put(purchase.getSku(), desc);
				        		List<Purchase> purchases = new ArrayList<Purchase>();
				        		purchases.add(purchase);
				        		m_googleInAppHelper.ConsumeItemSync(purchases);
				        	}
				        	else {
				        		sendMessageForVerifyGoogleBilling(m_cipherKey, purchase, signedData, signature);
				        	}

							Log.d(TAG, "Purchase successful.");
				        }
				    }
				}, 
				// Consume
				new IabHelper.OnConsumeMultiFinishedListener() {
					// Results line up with purchases by index. A success verifies only purchases
					// that have a map entry, meaning those bought in this session. Any failure,
					// including one for a leftover item, reports -10 and so finishes the activity.
					public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
						for (int i = 0; i < purchases.size(); i++) {
							Purchase purchase = purchases.get(i);
			                Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + String.valueOf(results.get(i)));

			                VerifyGoogleBillingDesc desc = m_googlePendingConsumePurchaseMmap.get(purchase.getSku());
			                
						    if (results.get(i).isSuccess()) {
						    	if (desc != null) {
						    		sendMessageForVerifyGoogleBilling(desc.m_cipherKey, purchase, desc.m_signed, desc.m_signature);
						    		// The entry is removed after queuing verification, so a later
						    		// consume of the same SKU does not verify twice.
						    		m_googlePendingConsumePurchaseMmap.remove(purchase.getSku());
						    	}
			                    Log.d(TAG, "Consumption successful. Provisioning.");
			                }
			                else {
			                	sendMessageForResultVerifiedBilling(-10, String.valueOf(results.get(i).getResponse()));
			                    Log.d(TAG, "Error while consuming: " + String.valueOf(results.get(i)));
			                }
						}
		                Log.d(TAG, "End consumption flow.");
					}
				});
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        // Amazon listener lifecycle calls apply only to the AMAZON market type and only once
        // initAmazonBilling has created the listener.
        if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.AMAZON.get()) {
        	if (m_amazonListener != null)
        		m_amazonListener.Start();
        }        
    }
	
	@Override
	protected void onResume() {
	  super.onResume();
	  
      if (Main.APP_MARKET_TYPE_2 == Utils.APP_MARKET_TYPE.AMAZON.get()) {
	      if (m_amazonListener!= null)
	    	  m_amazonListener.Update();
      }
	}

	/**
	 * Wraps the Amazon SKU and receipt in a descriptor and posts CheckVerifyAmazonBilling, which
	 * verifies on a worker thread.
	 */
	private void sendMessageForVerifyAmazonBilling(String cipherKey, String sku, String receiptId, String userId) {
		Message msg = Message.obtain(m_purchaseResultHandler, CheckVerifyAmazonBilling);
		VerifyAmazonBillingDesc desc = new VerifyAmazonBillingDesc();
		desc.m_cipherKey = cipherKey;
		desc.m_chargeCode = sku;
		desc.m_receiptId = receiptId;
		desc.m_userId = userId;
		msg.obj = desc;
		m_purchaseResultHandler.sendMessage(msg);
	}
	
	/**
	 * Creates the Amazon listener, registers the result callback, and then calls buyItem. The
	 * callback must be in place before buyItem's worker thread calls m_amazonListener.BuyItem.
	 */
	private void initAmazonBilling(final String item_code, final String app_code, final boolean is_owned_check) {
		m_amazonListener = new AmazonPurchasingListener(this);
		m_amazonListener.Init();
		AmazonPurchasingListener.AmazonInAppChargeResult chargeResult = new AmazonPurchasingListener.AmazonInAppChargeResult() {
			@Override
			public void InAppChargeResult(int result, final String skuStr, final String receiptId, final String userId) {
				// 0 starts server verification, -1 reports -10, and 7 queries the receipt URL.
				// Other codes are ignored, which leaves the activity open.
				switch (result) {
				case -1:
					sendMessageForResultVerifiedBilling(-10, "Amazon Purchase Fail!!");
					break;
				case 0:
					sendMessageForVerifyAmazonBilling(m_cipherKey, skuStr, receiptId, userId);
					break;
				
				case 7:
					try {
						// The URL is formed by joining userId and receiptId onto a fixed prefix.
						String str_http = "http://203.0.113.10:8080/RVSSandbox/version/1.0/verifyReceiptId/developer/developerSecret/user/" + userId + "/receiptId/" + receiptId;
						final String url = str_http;
						
						new Thread(new Runnable() {
							public void run() {
								String http_result = Utils.openHttpUrl(url, "UTF-8");
								
								if (http_result == null) {
									Log.d(TAG, "AmazonInAppChargeResult http_result = null!!");
									sendMessageForResultVerifiedBilling(-10, "http_result = null!!");
									return;
								}
								else {
									Log.d(TAG, "AmazonInAppChargeResult http_result = " + http_result);
									// Both branches report -10 with the HTTP text attached, so
									// this path never yields a success result.
									sendMessageForResultVerifiedBilling(-10, "http_result = " + http_result);
								}
							}
						}).start();
						
					} catch (Exception e) {
						Log.d(TAG, "AmazonInAppChargeResult Exception = "+e.toString());
						return;
					}
					break;
				default:
					break;
				}
			}
			
			@Override
			public void ErrorMsg(String msg) {
				Log.d(TAG, "AmazonErrorMsg msg = "+msg);
				sendMessageForResultVerifiedBilling(-10, msg);
			}
		};
		m_amazonListener.setAmazonInAppChargeResult(chargeResult);
		buyItem(item_code, app_code, is_owned_check);
	}
	
	/**
	 * Posts CheckVerifyGoogleBilling with everything the worker thread needs for
	 * Authenticator.CompletePurchaseForGoogle.
	 */
	private void sendMessageForVerifyGoogleBilling(String cipherKey, Purchase purchase, String signedData, String signature) {
		Message msg = Message.obtain(m_purchaseResultHandler, CheckVerifyGoogleBilling);
		VerifyGoogleBillingDesc desc = new VerifyGoogleBillingDesc();
		desc.m_cipherKey = cipherKey;
		desc.m_purchase = purchase;
		desc.m_signed = signedData;
		desc.m_signature = signature;
		msg.obj = desc;
		m_purchaseResultHandler.sendMessage(msg);
	}
	
	/**
	 * Every final outcome passes through here: arg1 carries the code, where 0 is success, and obj
	 * carries the reply data or error text.
	 */
	private void sendMessageForResultVerifiedBilling(int resultValue, String picto_signature) {
		Message msg = Message.obtain(m_purchaseResultHandler, ResultVerifiedBilling);
		msg.arg1 = resultValue;
		msg.obj = picto_signature;
		m_purchaseResultHandler.sendMessage(msg);
	}
	
	/**
	 * Posts ResultItemOwned, which forwards the store's numeric ownership value to
	 * Main.MAIN_HANDLER and finishes the activity.
	 */
	private void sendMessageForResultItemOwned(int resultValue) {
		Message msg = Message.obtain(m_purchaseResultHandler, ResultItemOwned);
		msg.arg1 = resultValue;
		m_purchaseResultHandler.sendMessage(msg);
	}
	
	/**
	 * TID and signature are stored as given. Their meaning depends on the store, as the four
	 * charge callbacks in buyItem show.
	 */
	private void sendMessageForVerifyKoreaBilling(Utils.APP_MARKET_TYPE app_market_type, String cipherKey, String chargeCode, String TID, String signature) {
		VerifyKoreaBillingDesc desc = new VerifyKoreaBillingDesc();
		desc.m_app_market_type = app_market_type;
		desc.m_chargeCode = chargeCode;
		desc.m_cipherKey = cipherKey;
		desc.m_tid = TID;
		desc.m_signature = signature;
		Message msg = Message.obtain(m_purchaseResultHandler, CheckVerifyKoreaBilling);
		msg.obj = desc;
		m_purchaseResultHandler.sendMessage(msg);
	}
	
	/**
	 * Looks the SKU up in the charge info and returns its m_is_consumable flag. An unknown SKU
	 * returns false.
	 */
	private boolean isConsumableItemForGoogle(Purchase purchase) {
		ArrayList<ChargeBuildInfo> chargeBuildInfos = Authenticator.GetChargeBuildInfo();
		int index = findItemIndexByItemCode(purchase.getSku());
		
		if (index == -1)
			return false;
		
		boolean is_consumable = chargeBuildInfos.get(index).m_is_consumable;
		return is_consumable;
	}
	
	/**
	 * Gathers every owned purchase whose SKU is marked consumable and consumes them all in one
	 * call. The consume callback handles the outcome.
	 */
	private void consumeConsumableItemsForGoogle(Inventory inventory) {
		List<Purchase> unmanagedPurchases = new ArrayList<Purchase>();

		List<Purchase> purchases = inventory.getAllPurchases();
		for (Purchase purchase : purchases) {
			if (isConsumableItemForGoogle(purchase))
				unmanagedPurchases.add(purchase);
		}

		m_googleInAppHelper.ConsumeItemSync(unmanagedPurchases);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the Google helper and drops the Amazon listener so neither holds this activity
		// once it is destroyed.
		if (m_googleInAppHelper != null) {
			m_googleInAppHelper.Destroy();
			m_googleInAppHelper = null;
		}

		if (m_amazonListener != null) {
			m_amazonListener = null;
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Google helper gets the first chance to handle the result, and the superclass runs
		// only when the helper does not claim it.
		if (m_googleInAppHelper != null) {
			if (!m_googleInAppHelper.onActivityResult(requestCode, resultCode, data))
				super.onActivityResult(requestCode, resultCode, data);
		}
		else
			super.onActivityResult(requestCode, resultCode, data);

		// Every activity result is also forwarded, with data, requestCode and resultCode, whether
		// or not the helper handled it.
		Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_BUY_ITEM_RESULT.get());
		handle_msg.obj = data;
		handle_msg.arg1 = requestCode;
		handle_msg.arg2 = resultCode;
		Main.MAIN_HANDLER.sendMessage(handle_msg);
	}

	/**
	 * Carries a Google purchase from the purchase or consume callback to the verification thread
	 * through the handler message.
	 */
	class VerifyGoogleBillingDesc {
		public String m_cipherKey;
		public Purchase m_purchase;
		public String m_signed;
		public String m_signature;
	}

	/**
	 * Carries an Amazon SKU, receipt and user id to the verification thread.
	 */
	class VerifyAmazonBillingDesc {
		public String m_cipherKey;
		public String m_chargeCode;
		public String m_receiptId;
		public String m_userId;
	}
	
	/**
	 * Carries one domestic-store purchase to the verification thread. m_app_market_type selects
	 * which Authenticator call is made.
	 */
	class VerifyKoreaBillingDesc {
		public Utils.APP_MARKET_TYPE m_app_market_type;
		public String m_chargeCode;
		public String m_cipherKey;
		public String m_tid;
		public String m_signature;
	}
}
