/*
 * Runs one KT purchase or ownership check in a title-less activity and reports the outcome through
 * the static listener in KoreaInApp. KT_Purchase packs the app id, charge id and ownership flag
 * into the Intent; onCreate unpacks them, registers m_InAppListener with init and then calls
 * either getItemStatus or purchase. The library answers through m_InAppListener, whose purchase,
 * error and API callbacks map each outcome to a KTInAppChargeResult call and close the activity.
 * KoreaInApp.setKoreaInAppChargeResult must have been called before any of these callbacks fire,
 * because the listener field is called directly with no null check.
 */
package com.belnenex.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.kt.olleh.inapp.KTInAppActivity;
import com.kt.olleh.inapp.OnInAppListener;
import com.kt.olleh.inapp.net.ResDIList;
import com.kt.olleh.inapp.net.ResDIListExpand;
import com.kt.olleh.inapp.net.ResDIListExpandRecord;
import com.kt.olleh.inapp.net.ResDIListRecord;
import com.kt.olleh.inapp.net.ResDIStatus;
import com.kt.olleh.inapp.net.Response;

import java.util.Vector;

public class KTinApp extends KTInAppActivity
{
	static String TAG = "PICTO KT PURCHASE";
	
	private static boolean m_bSetSoIP = false;
	
	private String m_AppID;
	private String m_ChargeID;
	
	// ------------------------------------------------------------------------------
	public static void KT_Purchase(Activity activity, String AppID, String PurchaseID, boolean checkItemOwned)
	{
		// The extra keys here must match the ones onCreate reads; checkItemOwned true later
		// selects getItemStatus instead of purchase.
		Intent intent = new Intent(activity, KTinApp.class);
		intent.putExtra("AppID", AppID);
		intent.putExtra("ChargeID", PurchaseID);
		intent.putExtra("ITEM_OWNED", checkItemOwned);
		activity.startActivity(intent);
	}
	
	// ------------------------------------------------------------------------------
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, since a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Log.d(TAG, "KT inapp Lib version: " + getVersionInfo());
		
		m_AppID = null;
		m_ChargeID = null;
		
		boolean checkItemowned = false;
		Bundle extras = getIntent().getExtras(); 
		if(extras != null) {
			m_AppID = extras.getString("AppID");
			m_ChargeID = extras.getString("ChargeID");
			checkItemowned = extras.getBoolean("ITEM_OWNED");

			// The content is only an empty LinearLayout; the activity exists to host the library
			// calls.
			setContentView( new LinearLayout( this ));
			// The listener is registered before the request, so the request's answer reaches it.
			init( m_InAppListener );
			
			if(checkItemowned)
				getItemStatus(m_AppID, m_ChargeID);
			else
				purchase(m_AppID, m_ChargeID);
		} else {
		    // Without extras there is nothing to buy, so the activity closes and the listener
		    // receives no result at all.
		    finish();
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}	
		
	/**
	 * Maps library outcomes onto KTInAppChargeResult: 1 for a finished purchase, 0 for I001 or
	 * I002, 2 with "0" for A016, 2 with "1" for an item status answer, and -1 carrying the library
	 * code for any other error.
	 */
	OnInAppListener m_InAppListener = new OnInAppListener() {
		
		@Override
		public void OnResultPurchase(String tr_id, String app_id, String di_id) 
		{
			// Success is reported with code "0" and no message; the transaction, app and item ids
			// are not passed on.
			KoreaInApp.m_koreaInAppChargeResult.KTInAppChargeResult(1, "0", null);
			finish();
		}

		@Override
		public void OnResultAPI(String api, Response data) 
		{
			resultAPI(api, data);			
		}

		@Override
		public void OnResultOLDAPI(String code, String message) {
			Log.d(TAG, "errorCode: " + code + ", message: " + message);		
		}

		@Override
		public void OnResultFileURL(String code, String url) {
		}
		
		
		@Override
		public void OnError(String errorCode, String message)
		{
			// I001 and I002 give result 0 and toast the library message; A016 gives 2 with "0",
			// the same pair LGinApp sends for an already bought item; every other code gives -1
			// carrying the code, plus a toast.
			if(errorCode.equals("I001") ||errorCode.equals("I002")) {
				KoreaInApp.m_koreaInAppChargeResult.KTInAppChargeResult(0, errorCode, null);
				Toast toast = Toast.makeText(KTinApp.this, message, Toast.LENGTH_SHORT);
				toast.show();
			} else if (errorCode.equals("A016")) {
				KoreaInApp.m_koreaInAppChargeResult.KTInAppChargeResult(2, "0", null);
			} else {
				KoreaInApp.m_koreaInAppChargeResult.KTInAppChargeResult(-1, errorCode, null);
				Toast toast = Toast.makeText(KTinApp.this, message, Toast.LENGTH_SHORT);
				toast.show();
			}
			
			Log.d(TAG, "errorCode: " + errorCode + ", message: " + message);
			
			finish();
		}
		
		void resultAPI(String api, Response data) 
		{
			Log.d(TAG, api);
			
			// finish only schedules closing, so the branches below still run, and every API answer
			// closes the activity whatever its type.
			finish();
			
			if (api.equalsIgnoreCase("getAllDiList")) {
			} else if (api.equalsIgnoreCase("getUseDiList")) {
				// The cast relies on the library returning ResDIListExpand for getUseDiList; this
				// branch and getBuyDiList only log each record's id and title and report nothing.
				ResDIListExpand mResList = (ResDIListExpand) data;
				Vector<ResDIListExpandRecord> recordVector = mResList.getRecord();
				int size = recordVector.size();
				for (int i = 0; i < size; i++) {
					String item_id = recordVector.get(i).getDiID().toString();
					String item_title = recordVector.get(i).getDiTitle().toString();
					
					Log.d(TAG, item_id + " " + item_title);
				}
			} else if (api.equalsIgnoreCase("getBuyDiList")) {
				ResDIList mResList = (ResDIList) data;
				Vector<ResDIListRecord> recordVector = mResList.getRecord();
				int size = recordVector.size();
				for (int i = 0; i < size; i++) {
					String item_id = recordVector.get(i).getDiID().toString();
					String item_title = recordVector.get(i).getDiTitle().toString();
					
					Log.d(TAG, item_id + " " + item_title);
				}
			} else if (api.equalsIgnoreCase("getItemStatus")) {
				// The status answer logs the remaining use and download counts, then reports 2
				// with code "1", which tells it apart from the A016 case that sends code "0".
				ResDIStatus mResItem = (ResDIStatus) data;
				String mUseLimtCnt = mResItem.getUseLimtCnt();
				String mDownLimtCnt = mResItem.getDownLimtCnt();
				
				String msg = "남은 사용가능 횟수 ="
						+ mUseLimtCnt
						+ "\n남은 다운로드 가능 횟수 ="
						+ mDownLimtCnt;
						
				Log.d(TAG, msg);
				KoreaInApp.m_koreaInAppChargeResult.KTInAppChargeResult(2, "1", null);
			} else if (api.equalsIgnoreCase("getGiftDiList")) {
			} else if (api.equalsIgnoreCase("getReceiveDiList")) {
			} else if (api.equalsIgnoreCase("getDiDetail")) {
			} else if (api.equalsIgnoreCase("getDownDiList")) {
			} else if (api.equalsIgnoreCase("buyDi")) {			
			} else if (api.equalsIgnoreCase("buyCancelDi")) {	
			} else if (api.equalsIgnoreCase("esBuyDi")) {
			} else if (api.equalsIgnoreCase("giftDi")) {
			} else if (api.equalsIgnoreCase("reGiftDi")) {
			} else if (api.equalsIgnoreCase("approvedUseDi")) {
			} else if (api.equalsIgnoreCase("approvedDownDi")) {
			} else if (api.equalsIgnoreCase("getfile")) {
			} else if (api.equalsIgnoreCase("checkShowId")) {
			}
		}		
	};	
}
