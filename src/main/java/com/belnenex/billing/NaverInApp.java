/*
 * Runs one in-app payment as a short-lived, titleless activity built on NIAPActivity.
 * Naver_Purchase packs the app ID, a sandbox or release key, the product ID, the price and the
 * device ID into an Intent. onCreate reads them back, calls initialize and, unless ITEM_OWNED is
 * set, requests payment with a freshly generated transaction ID. The SDK callbacks turn each
 * outcome into a message on mUiHandler, which reports a status to
 * KoreaInApp.m_koreaInAppChargeResult (1 success, 0 cancel, -1 error) and, in most cases, finishes
 * the activity.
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

import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.result.NIAPResult;
import com.skplanet.dev.guide.helper.CommandBuilder;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NaverInApp extends NIAPActivity{
	
	static String TAG = "PICTO NAVER PURCHASE";

	String m_AppID = "";
	String m_IapKey = "";
	String m_ChargePID = "";
	String m_TID = "";
	int m_ChargePrice = 0;
	
	private CommandBuilder mBuilder = new CommandBuilder();

	private final int MSG_ID_PURCHASE_ERROR    = 100;
	private final int MSG_ID_PURCHASE_SUCCESS  = 101;
	private final int MSG_ID_AUTH_ITEM  		 = 102;
	private final String INTENAL_ERROR  		 = "{\"result\":{\"code\":\"-1\"}}";
	
	public NaverInApp(){
		
	}
	
	
	// Naver_Purchase 함수라 불리는 함수에서 해당 클래스인 NaverInApp 클래스를 실행시키는 부분
	public static void Naver_Purchase(Activity actlivty, String PMID, String AppID, String PurchaseID, int PurchasePirce, boolean is_sandbox) {
		Intent intent = new Intent(actlivty, NaverInApp.class);

		intent.putExtra("AppID", AppID);// Naver에서 받은 AppID
		// is_sandbox only chooses which key string travels in the Intent; onCreate hands that key
		// to initialize.
		if(is_sandbox)
			intent.putExtra("IapKey", "YOUR_SANDBOX_IAP_KEY");	//샌드박스용 인증키  
		else
			intent.putExtra("IapKey", "YOUR_RELEASE_IAP_KEY");	//실결제용 인증키 

		intent.putExtra("ChargePID", PurchaseID);	//구매하고자 하는 상품의 ID
		intent.putExtra("ChargePrice",PurchasePirce);
		intent.putExtra("PMID", PMID);				//핸드폰고유번호
		// Always false here, so onCreate goes straight to requestPayment instead of skipping the
		// payment.
		intent.putExtra("ITEM_OWNED", false);

		actlivty.startActivity(intent);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		boolean is_error = false;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			m_AppID = extras.getString("AppID");//Naver에서 받은 AppID
			m_IapKey = extras.getString("IapKey");//해당 앱에 대한 인증키
			m_ChargePID = extras.getString("ChargePID");//구매하고자 하는 상품ID
			m_ChargePrice = extras.getInt("ChargePrice");
			String PMID = extras.getString("PMID");//핸드폰 고유번호
			boolean checkItemOwned = extras.getBoolean("ITEM_OWNED");
			// A missing device ID, or one shorter than five characters, ends the activity without
			// initializing the SDK or reporting any result to the caller.
			if(PMID == null || PMID.length() < 5)
				is_error = true;
			else {
				LinearLayout layout = new LinearLayout(this);
				setContentView(layout);
				initialize(m_AppID, m_IapKey);
				Log.d(TAG, "Naver initialize = " + m_AppID + ", " + m_IapKey);
				//구매내역을 확인하지 않는다면
				if(!checkItemOwned){
					// The ID must be generated before requestPayment, which receives it as its
					// third argument.
					m_TID = generateTID(PMID, m_AppID, m_ChargePID);//구매 트랜잭션 아이디
					requestPayment(m_ChargePID, m_ChargePrice, m_TID);
				}
			}
		} 
		else {
			is_error = true;
		}
	
		if (is_error) {
			finish();
		}
	}
	private String generateTID(String PMID, String AppID, String ChargeID) {
		// Concatenates the inputs with the current time in milliseconds, so a PMID of "12345",
		// AppID "app", product "item1" and time 1700000000000 give "12345appitem11700000000000";
		// the timestamp keeps repeat purchases of one product distinct.
		String tid = PMID + AppID + ChargeID + Long.toString(new Date().getTime());
		return tid;
	}
	
	public void ShowToast(Context context, String Text){
		Toast toast = Toast.makeText(context, Text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	private void sendErrorMessage(String errorCode) {
		// Wraps the code in the same result/code JSON shape the handler parses, so "RES005"
		// becomes {"result":{"code":"RES005"}} and goes through the same converter as any other
		// error.
		String response = "{\"result\":{\"code\":\"" + errorCode + "\"}}";
		// Posting through the handler moves the result handling onto the thread whose Looper the
		// handler was created on, rather than running it inside the SDK callback.
		mUiHandler.obtainMessage(MSG_ID_PURCHASE_ERROR, response).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onError(NIAPResult arg0) {
		Log.d(TAG,"onError");
		//Purchase Fail
		String code = "";
		
		// With a null result the code stays empty, and the handler reports that empty code as an
		// error (status -1).
		if(arg0 != null){
			arg0.getRequestType().getDesc();
			
			try{
				JSONObject result = new JSONObject(arg0.getResult());
				code = result.getString("code");
				result.getString("message");
			}
			catch(Exception e){
				// A result that is not valid JSON or has no "code" key is reported as ERS999.
				code = "ERS999";
			}
		}
	    printErrorResult(arg0);
	    sendErrorMessage(code);
	}

	@Override
	public void onPaymentCanceled(NIAPResult arg0) {//사용자가 구매를 취소하면 
		
		// RES005 is the one code the handler turns into status 0 rather than -1.
		sendErrorMessage("RES005");//구매실패 메시지 
	}

	@Override 
	public void onPaymentCompleted(NIAPResult arg0) {//구매가 성공하면 
		// Unlike the error path, the whole NIAPResult object is posted, because the handler needs
		// both its result and its extra value.
		Log.d(TAG,"onPaymentCompleted = " + arg0.getResult());
		//success -> purchase
		mUiHandler.obtainMessage(MSG_ID_PURCHASE_SUCCESS, arg0).sendToTarget();
	   
	}

	@Override
	public void onReceivedPaymentSeq(NIAPResult arg0) {
		Log.d(TAG,"onReceivedPaymentSeq");
		
	}

	@Override
	public void onReceivedProductInfos(NIAPResult arg0) {
		
	}

	@Override
	public void onReceivedReceipt(NIAPResult arg0) {
		
	}

	/**
	 * Created as a field, so it binds to the Looper of the thread that constructs the activity.
	 */
	private Handler mUiHandler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_ID_PURCHASE_ERROR:		// 구매 에러
					Log.d(TAG, "handleMessage what=" + msg.what + " data=" + (String)msg.obj);
					Response response = ConverterFactory.getConverter().fromJson((String)msg.obj);
					// A user cancel reports status 0; every other code reports -1, both without
					// receipt data.
					if(response.result.code.equals("RES005") == true)//사용자가 구매를 취소하면
						KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(0,response.result.code, null, null);
					else
						KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(-1,response.result.code, null, null);
					// ERS001 leaves the activity open; any other error code closes it.
					if(response.result.code.equals("ERS001") == false)
						finish();
					break;
				case MSG_ID_PURCHASE_SUCCESS:// 구매 성공
					Log.d(TAG, "handleMessage what=" + msg.what);
					NIAPResult naverPurchaseResult = (NIAPResult) msg.obj;
					JSONObject result;
					try {
						// The extra value must be JSON holding a "signature" key, which is
						// reported alongside the raw purchase result.
						result = new JSONObject(naverPurchaseResult.getExtraValue());
						KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(1,"0", naverPurchaseResult.getResult(), result.getString("signature"));
					} catch (JSONException e) {
						e.printStackTrace();
						KoreaInApp.m_koreaInAppChargeResult.NaverInAppChargeResult(-1, "ERS999", null, null);
					}
					// Runs even when the extra value fails to parse, in which case the unknown error
					// ERS999 is reported.
					finish();
					break;
				case MSG_ID_AUTH_ITEM:
					Log.d(TAG, "handleMessage what=" + msg.what + " data=" + (String)msg.obj);
					finish();
					break;
				default:
					break;
			}
		}
	};
	
	private void printErrorResult(NIAPResult result){
		    // Default toast text, replaced by the result's "message" when it parses.
		    String msg = "\ufffd\ufffd\ufffd\ufffd\ufffd\ub17f\ub497 \ufffd\u317b\uca9f\u5a9b\ufffd\u8adb\uc496\uae6e\ufffd\uc10f\ufffd\ufffd\ub4ec\ub572\ufffd\ufffd";
		    if(result != null){
		    	result.getRequestType().getDesc();
		    	
		    	try{
		    		JSONObject r = new JSONObject(result.getResult());
		    		r.getString("code");
		    		String message = r.getString("message");
		    		msg = message;
		    		
		    	}
		    	catch(Exception e){
		    		
		    	}
		    	// The toast is shown only for a non-null result; if parsing fails it keeps the
		    	// default text.
		    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		    }	    
	}

}
