/*
 * Runs one LG purchase or item ownership check on top of the LguIAPLib activity and reports each
 * outcome through LGInAppChargeResult in KoreaInApp. LG_Purchase puts the app id, product id and
 * ownership flag in the Intent; onCreate builds an IAPLibSetting bound to mClientListener,
 * initialises the library with it and then either sends an item authorisation or pops the purchase
 * dialog. mClientListener turns the library callbacks into result codes: 1 bought, 2 already owned
 * or authorised, 0 cancelled, -1 failed.
 */
package com.belnenex.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.feelingk.lguiab.LguIAPLib;
import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.List;

/**
 * Invisible activity for one LG purchase or ownership check. m_success_to_buy_item tracks whether
 * a result was already reported, so the dialog click does not report a failure on top of it.
 */
public class LGinApp extends LguIAPLib
{
	static String TAG = "PICTO LG PURCHASE";

	private String m_AppID = null;
	private String m_PurchaseID = null;
	private boolean m_success_to_buy_item = false;

	private IAPLibSetting setting = null;
	/**
	 * Nothing assigns these, so the purchase dialog always receives null for both.
	 */
	private String mTestBpUri = null;
	private String mTestBpData = null;

	// ------------------------------------------------------------------------------
	public static void LG_Purchase(Activity activity, String AppID, String PurchaseID, boolean checkItemOwned)
	{
		Intent intent = new Intent(activity, LGinApp.class);
		intent.putExtra("AppID", AppID);
		// The key is ChargePID here, unlike ChargeID in KTinApp, and must match what onCreate
		// reads.
		intent.putExtra("ChargePID", PurchaseID);
		intent.putExtra("ITEM_OWNED", checkItemOwned);
		activity.startActivity(intent);
	}

	// ----------------------------------------------
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView( new LinearLayout( this ) );
		
		boolean checkItemowned = false;
		
		Bundle extras = getIntent().getExtras(); 
        if(extras != null) {
        	m_AppID = extras.getString("AppID");
        	m_PurchaseID = extras.getString("ChargePID");
        	checkItemowned = extras.getBoolean("ITEM_OWNED");
        	
        	// mClientListener is bound into this setting, which both the library init and the
        	// purchase dialog receive.
        	setting = new IAPLibSetting(this, m_AppID, null, "0", true, mClientListener);

    		// 라이브러리 초기화
    		LguIAPLibInit(setting);
        	
    		if(checkItemowned) 
    			lguIABsendItemAuth(m_PurchaseID);
    		else
    			lguIABpopPurchaseDlg(this, m_AppID, m_PurchaseID, mTestBpUri, mTestBpData, setting);
    		
        } else {
        	// Without extras the activity closes and no result is reported.
        	finish();
        }
	}

	private OnClientListener mClientListener = new OnClientListener()
	{		
		// 상품 조회 결과 callback
        public boolean lguIABonItemQueryComplete()
        {
        	Log.d(TAG, "lguIABonItemQueryComplete()");
        	
            return true;
        }

        public void lguIABonItemPurchaseComplete(String UKEY, String TXID)
        {        	
        	Log.d(TAG, "lguIABonItemPurchaseComplete()");
        	
        	m_success_to_buy_item = true;
        	
        	// UKEY goes in as the message and TXID as the transaction id; the activity stays open,
        	// and the flag set above keeps a later dialog click from also reporting -1.
        	KoreaInApp.m_koreaInAppChargeResult.LGInAppChargeResult(1, "0", UKEY, TXID);
        }
        
        //--------------------------------------------------------------
        // 결제 취소되거나 발생된 에러 메시지
        public void lguIABonError(int resultCode, int status)
        {
        	String message = String.format("lguIABonError: ResultCode=%d Status=%d",  resultCode, status);
        	Log.d(TAG, message);
        	
            // With resultCode 1, statuses 5, 15, 9 and 9003 close the activity, and only status 9
            // reports 2 and returns. Every other case falls through to -1 with resultCode as text:
            // resultCode 1 with status 15 closes and still reports -1, "1", while resultCode 2
            // with status 9 reports -1, "2" and stays open.
            if (resultCode == 1) {
            	if (status == 5 || status == 15 || status == 9 || status == 9003) {
            		finish();
            	}
            	
            	if (status == 9) { //이미 구매한 상품
            		m_success_to_buy_item = true;
            		KoreaInApp.m_koreaInAppChargeResult.LGInAppChargeResult(2, "0", null, null);
            		return;
            	}
            }
            
        	m_success_to_buy_item = true;
        	KoreaInApp.m_koreaInAppChargeResult.LGInAppChargeResult(-1, String.valueOf(resultCode) , null, null);
        }

        public void lguIABonItemUseQuery(UseItemInfo useItem)
        {
        	Log.d(TAG, "lguIABonItemUseQuery()");
        }

        // Authorisation info counts as a successful ownership check and reports 2 with code "1",
        // distinct from the 2, "0" that status 9 sends in lguIABonError.
        public void lguIABonItemAuthInfo(ProductItemInfo productItem)
        {
        	Log.d(TAG, "lguIABonItemAuthInfo()");
        	m_success_to_buy_item = true;
        	KoreaInApp.m_koreaInAppChargeResult.LGInAppChargeResult(2, "1", null, null);

        	finish();
        }

        public void lguIABonDlgPurchaseCancel()
        {
        	Log.d(TAG, "lguIABonDlgPurchaseCancel()");
        	// Cancel reports 0 with code "0" and closes without setting the flag.
        	KoreaInApp.m_koreaInAppChargeResult.LGInAppChargeResult(0, "0", null, null);
        	
        	finish();
        }

        public void lguIABonDlgClick()
        {
        	// Report -1 only if no result has been reported yet, so a closing click does not
        	// produce a second result.
        	if(m_success_to_buy_item == false)
        		KoreaInApp.m_koreaInAppChargeResult.LGInAppChargeResult(-1, null, null, null);
        	
        	finish();
        	Log.d(TAG, "lguIABonDlgClick()");
        }

        // This callback and the use query and whole query callbacks only log; none of them sends a
        // result to the listener.
        public void lguIABonBuyVerifyComplete(String UKEY, String TXID)
        {
            Log.d(TAG, "lguIABonBuyVerifyComplete()");
        }
            
        public void lguIABonWholeQuery(List<ProductItemInfo> productList)
        {
            Log.d(TAG, "lguIABonWholeQuery()");
        }
	};
}
