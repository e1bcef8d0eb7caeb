/*
 * Runs one Naver channeling payment in a title-less activity and reports the outcome through
 * NaverInAppChargeResult in KoreaInApp. Naver_Purchase packs the app id, an IAP key chosen by the
 * sandbox flag, product id, price and PMID into the Intent; onCreate checks the PMID, initialises
 * the store library and requests payment under a fresh transaction id. The payment, cancel and
 * error callbacks do not call the listener themselves: each posts a Message to mUiHandler, which
 * turns it into result 1, 0 or -1 and closes the activity except on ERS001.
 */
package com.belnenex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nhn.android.appstore.iap.payment.NIAPChannelingActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverChannelingInApp extends NIAPChannelingActivity {

	static String TAG = "PICTO NAVER PURCHASE";
	
	String m_AppID = "";
	String m_IapKey = "";
	String m_ChargePID = "";	// 상품코드(상품ID)
	/**
	 * Set by generateTID just before requestPayment; stays empty when no payment is requested.
	 */
	String m_TID = "";
	int m_ChargePrice = 0;
	
	/**
	 * These are the what values mUiHandler switches on; any other value falls to its default
	 * branch and is ignored.
	 */
	private final int MSG_ID_PURCHASE_ERROR = 100;
	private final int MSG_ID_PURCHASE_SUCCESS = 101;
	private final int MSG_ID_AUTH_ITEM = 102;	
 	
	private final String INTENAL_ERROR = "{\"result\":{\"code\":\"-1\"}}";
	// ------------------------------------------------------------------------------
	 public static void Naver_Purchase(Activity activity, String PMID, String AppID, String PurchaseID, int PurchasePirce, boolean is_sandbox)	
	 {
		Intent intent = new Intent(activity, NaverChannelingInApp.class);
		intent.putExtra("AppID", AppID);
		// The sandbox flag only chooses which key string goes into IapKey.
		if(is_sandbox)
			intent.putExtra("IapKey", "YOUR_SANDBOX_IAP_KEY");
		else
			intent.putExtra("IapKey", "YOUR_IAP_KEY");
		
		intent.putExtra("ChargePID", PurchaseID); 
		intent.putExtra("ChargePrice", PurchasePirce); 
		intent.putExtra("PMID", PMID);
		// ITEM_OWNED is always false here, so a launch through this method requests a payment
		// whenever the PMID check passes.
		intent.putExtra("ITEM_OWNED", false);
		activity.startActivity(intent);
	 }
	
	// ----------------------------------------------
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		boolean is_error = false;
		
		Bundle extras = getIntent().getExtras(); 
		if(extras != null) {
			m_AppID = extras.getString("AppID");
			m_IapKey = extras.getString("IapKey");
			m_ChargePID = extras.getString("ChargePID");
			m_ChargePrice = extras.getInt("ChargePrice");
			String PMID = extras.getString("PMID");
			boolean checkItemowned = extras.getBoolean("ITEM_OWNED");
						
			// A PMID that is missing or shorter than 5 characters closes the activity without
			// calling the listener, so the caller gets no result.
			if(PMID == null || PMID.length() < 5) {
				is_error = true;
			} else {
				setContentView( new LinearLayout( this ));
			
				initialize(m_AppID, m_IapKey);
				
				Log.d(TAG, "Naver initialize = " + m_AppID + ", " + m_IapKey );
				
				if(checkItemowned == false) {
					m_TID = generateTID(PMID, m_AppID, m_ChargePID);
					requestPayment(m_ChargePID, m_ChargePrice, m_TID);
				}				
			}
			
		} else {
			is_error = true;
		}
		
		if(is_error)
			finish();
	}

	/*
	 * payment uid, appliationId, 상품코드(상품ID)와 현재 시각을 조합하여 결제 거래번호(TID)를 생성합니다.
	 */
	private String generateTID(String PMID, String AppID, String ChargeID) {
		// Joins the parts with no separator and appends milliseconds since the epoch, e.g. PMID
		// "12345", app "A", product "P" at 1000 ms gives "12345AP1000"; equal inputs within the
		// same millisecond give the same id.
		String tid = PMID + AppID + ChargeID + Long.toString(new Date().getTime());
		return tid;
	}

	public void ShowToast(Context context, String str) {
		Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
		toast.show();
	}

	// 메시지 핸들러
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created together with the activity and so runs on that thread's
			// looper; every report and finish happens there, whatever thread the library callback
			// used.
			switch (msg.what) {
			case MSG_ID_AUTH_ITEM:
				Log.d(TAG, "handleMessage what=" + msg.what + " data=" + (String) msg.obj);
				finish();
				break;
				
			// 결제 정상 처리
			case MSG_ID_PURCHASE_SUCCESS:
				Log.d(TAG, "handleMessage what=" + msg.what);
				
				// The object is the NIAPResult that onPaymentCompleted posted.
				NIAPResult result = (NIAPResult) msg.obj;
				try {
					JSONObject extraValueJson = new JSONObject(result.getExtraValue());
					// If the extra value has no "signature", the purchase cannot be verified and is
					// reported as the unknown error ERS999.
					KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(1, "0", result.getResult(), extraValueJson.getString("signature"));
				} catch (JSONException e) {
					e.printStackTrace();
					KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(-1, "ERS999", null, null);
				}
				
				finish();
				break;

			case MSG_ID_PURCHASE_ERROR:
				Log.d(TAG, "handleMessage what=" + msg.what + " data=" + (String) msg.obj);
				// msg.obj is always the JSON built by sendErrorMessage, so result.code is the code
				// passed to it; RES005, which onPaymentCanceled sends, becomes result 0 and
				// anything else -1.
				Response response = ConverterFactory.getConverter().fromJson((String) msg.obj);
				if (response.result.code.equals("RES005")) {
					KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(0, response.result.code, null, null);
				} else {
					KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(-1, response.result.code, null, null);
				}
				
				// 'ERS001'일때는 결제수단 선택 화면으로 돌아와야 합니다.
				if (!response.result.code.equals("ERS001")) {
					// For ERS001 the -1 has already been reported above, yet the activity stays
					// open.
					finish();
				}
				
				break;

			default:
				break;
			}
		}

	};
	
	// ------------------------------------------------------------------------------
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	// 오류 메시지를 전달하는 Message를 mUiHandler에 전달합니다.
	private void sendErrorMessage(String errorCode) {
		// Wraps the code in the shape the handler's converter parses, e.g. RES005 becomes
		// {"result":{"code":"RES005"}}.
		String jsonErrorCode = "{\"result\":{\"code\":\"" + errorCode + "\"}}";
		mUiHandler.obtainMessage(MSG_ID_PURCHASE_ERROR, jsonErrorCode).sendToTarget();
	}
	
	// 결제 실패 핸들러
	public void onError(NIAPResult result) {
		Log.d(TAG, "onError");
		String errorCode = "";
		// A null result leaves the code empty, which the handler reports as -1 with "" and then
		// closes. getString throws if either "code" or "message" is absent, so either gap turns
		// the code into ERS999, even when code was already read.
		if (result != null) {
			result.getRequestType().getDesc();
			try {
				JSONObject resultJson = new JSONObject(result.getResult());
				errorCode = resultJson.getString("code");
				resultJson.getString("message");
			} catch (Exception e) {
				errorCode = "ERS999"; // 알 수 없는 오류
			}
		}
		printErrorResult(result);
		sendErrorMessage(errorCode);
	}

	// 결제 완료 핸들러
	public void onPaymentCompleted(NIAPResult result) {
		Log.d(TAG, "onPaymentCompleted = " + result.getResult());
		// The report happens later on mUiHandler; this callback only logs and posts the result.
		mUiHandler.obtainMessage(MSG_ID_PURCHASE_SUCCESS, result).sendToTarget();
	}

	// 결제 취소 핸들러
	public void onPaymentCanceled(NIAPResult result) {
		// Cancel goes through the error path as RES005, which the handler maps to result 0.
		sendErrorMessage("RES005");
	}

	// 인증 정보 수신 핸들러
	public void onReceivedReceipt(NIAPResult result) {
	}

	// 거래번호 수신 핸들러
	public void onReceivedPaymentSeq(NIAPResult result) {
		Log.d(TAG, "onReceivedPaymentSeq");
	}

	// 상품정보 수신 핸들러
	public void onReceivedProductInfos(NIAPResult result) {
	}
	
	private void printErrorResult(NIAPResult result) {
		if (result != null) {
			result.getRequestType().getDesc();
			
			String errorMessage = "\ufffd\ufffd\ufffd\ufffd\ufffd\ub17f\ub497 \ufffd\u317b\uca9f\u5a9b\ufffd\u8adb\uc496\uae6e\ufffd\uc10f\ufffd\ufffd\ub4ec\ub572\ufffd\ufffd";
			// The built-in text is replaced only when the JSON parses and has both fields, since a
			// missing "code" throws before "message" is read; a null result shows no toast.
			try {
				JSONObject resultJson = new JSONObject(result.getResult());
				resultJson.getString("code");
				errorMessage = resultJson.getString("message");
			} catch (Exception e) {
			}

			Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}

}
