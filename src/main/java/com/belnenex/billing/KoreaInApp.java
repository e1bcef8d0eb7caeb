/*
 * Static entry point that holds the host activity, a PMID and one result listener, and forwards
 * each purchase request to a store-specific activity. initialize must run before any Purchase
 * method, because all of them pass the stored m_Activity, and the SK and Naver paths also pass
 * m_PMID. Results never come back from these calls; each store activity reports later through
 * m_koreaInAppChargeResult.
 */
package com.belnenex.billing;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class KoreaInApp {

	/**
	 * The KT and LG activities pass 1 for success, 0 for cancel, 2 for an owned or status-checked
	 * item and -1 for failure; the Naver channeling activity uses 1, 0 and -1.
	 */
	public interface KoreaInAppChargeResult {
		public void SKInAppChargeResult(int result, String code, String msg);
		public void KTInAppChargeResult(int result, String code, String msg);
		public void LGInAppChargeResult(int result, String code, String msg, String txid);
		public void NaverInAppChargeResult(int result, String code, String msg, String signature);
	};
	
	/**
	 * Only one listener is kept, so a later set replaces the earlier one; it stays null until set,
	 * and the store activities call it directly.
	 */
	public static KoreaInAppChargeResult m_koreaInAppChargeResult = null;
	public static void setKoreaInAppChargeResult(KoreaInAppChargeResult listener) {
		m_koreaInAppChargeResult = listener;
	}

	static void DEBUG_LOG(String msg) {
		Log.d(TAG, msg);
	}
	
	static private String TAG = "PICTO KoreaInApp";
	static private TelephonyManager telephony = null;
	
	public static Activity m_Activity = null;
	private static String m_PMID = null;

	private static String VER = "2.0.4.0";

	/**
	 * Calling this again replaces the stored activity and PMID for every later purchase.
	 */
	public static String initialize(Activity activity, String pmid) {

		m_Activity = activity;
		telephony = (TelephonyManager) m_Activity.getSystemService(Context.TELEPHONY_SERVICE);
		m_PMID = pmid;
		
		Log.d(TAG, "KoreanInApp ver = " + GetSDKVer());
		
		return VER;
	}

	public static String GetSDKVer() {
		return VER;
	}
	
	// ------------------------------------------------------------------------------
	// 한국형Android In-App 결제 -
	// ------------------------------------------------------------------------------
	public static void PurchaseForSK(String AppID, String purchaseID, boolean checkItemOwned, boolean is_sandbox) 
	{
		SKinApp.SK_Purchase(m_Activity, m_PMID, AppID, purchaseID, checkItemOwned, is_sandbox);
	}
	
	
	public static void PurchaseForKT(String AppID, String purchaseID, boolean checkItemOwned) 
	{
		KTinApp.KT_Purchase(m_Activity, AppID, purchaseID, checkItemOwned);
	}
	
	public static void PurchaseForLG(String AppID, String purchaseID, boolean checkItemOwned) 
	{
		LGinApp.LG_Purchase(m_Activity, AppID, purchaseID, checkItemOwned);
	}
	
	public static void PurchaseForNaver(String AppID, String PurchaseID, int PurchasePirce, boolean is_sandbox, boolean is_channeling_type) 
	{
		// is_channeling_type chooses NaverChannelingInApp over NaverInApp; both receive the same
		// arguments.
		if(is_channeling_type)
			NaverChannelingInApp.Naver_Purchase(m_Activity, m_PMID, AppID, PurchaseID, PurchasePirce, is_sandbox);
		else
			NaverInApp.Naver_Purchase(m_Activity, m_PMID, AppID, PurchaseID, PurchasePirce, is_sandbox);
	}
}
