/*
 * Runs either an ownership check or a payment for one product as a short-lived, titleless activity
 * driven by IapPlugin. SK_Purchase packs the app ID, product ID, device ID, the ITEM_OWNED flag
 * and a plugin mode ("development" or "release") into an Intent. onCreate creates the plugin in
 * that mode and sends either an authItem command or a payment request carrying a fresh transaction
 * ID. The plugin callbacks post messages to mUiHandler, which parses the JSON, reports a status
 * through SKInAppChargeResult (1 success, 0 cancel, -1 error, 2 ownership) and finishes. onDestroy
 * exits the plugin.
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

import com.skplanet.dev.guide.helper.CommandBuilder;
import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.Date;

public class SKinApp extends Activity {
	
	static String TAG = "PICTO SK PURCHASE";
	String AppID = "";
	String ChargePID = "";
	String m_TID = "";
	
	private IapPlugin mPlugin = null;
	private CommandBuilder mBuilder = new CommandBuilder();

	private final int MSG_ID_PURCHASE_ERROR    = 100;
	private final int MSG_ID_PURCHASE_SUCCESS  = 101;
	private final int MSG_ID_AUTH_ITEM  		 = 102;
	private final String INTENAL_ERROR  		 = "{\"result\":{\"code\":\"-1\"}}";
	
	public static void SK_Purchase(Activity actlivty, String PMID, String AppID, String PurchaseID, boolean checkItemOwned, boolean is_sandbox) {
		Intent intent = new Intent(actlivty, SKinApp.class);

		intent.putExtra("AppID", AppID);
		intent.putExtra("ChargePID", PurchaseID);
		intent.putExtra("PMID", PMID);
		intent.putExtra("ITEM_OWNED",checkItemOwned);
			
		// The mode string is passed unchanged to IapPlugin.getPlugin in onCreate.
		if(is_sandbox)
			intent.putExtra("pluginmode", "development");
		else
			intent.putExtra("pluginmode", "release");
	
		actlivty.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		boolean is_error = false;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {

			AppID = extras.getString("AppID");
			ChargePID = extras.getString("ChargePID");;
			String PMID = extras.getString("PMID");
			boolean checkItemOwned = extras.getBoolean("ITEM_OWNED");
			// A missing or short device ID (fewer than five characters) finishes the activity
			// before any plugin exists and reports nothing.
			if(PMID == null || PMID.length() < 5)
				is_error = true;
			else {
				LinearLayout layout = new LinearLayout(this);
				setContentView(layout);
				mPlugin = IapPlugin.getPlugin(this, extras.getString("pluginmode"));
				if(checkItemOwned){
					// ITEM_OWNED switches the activity from buying to asking whether this app and
					// product pair is already owned.
					String request = mBuilder.authItem(AppID,ChargePID);
					mPlugin.sendCommandRequest(request, new IapPlugin.RequestCallback(){
						@Override
						public void onResponse(IapResponse data) {
							// A null or empty reply is reported as code "-1", which the handler
							// maps to status -1.
							if(data == null || data.getContentLength() == 0){
								sendErrorMessage("-1");
							}
							else{
								mUiHandler.obtainMessage(MSG_ID_AUTH_ITEM, data.getContentToString()).sendToTarget();
							}
						}

						@Override
						public void onError(String reqid, String errcode,
								String errmsg) {
							sendErrorMessage(errcode);
						}
					});
				}
				else{
					// Same format as the other billing activity: device ID, app ID, product ID,
					// then milliseconds; it must be set before requestPayment, because makeRequest
					// reads m_TID.
					m_TID = generateTID(PMID, AppID, ChargePID);//구매 트랜잭션 아이디 
					requestPayment();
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
		String tid = PMID + AppID + ChargeID + Long.toString(new Date().getTime());
		return tid;
	}
	
	public void ShowToast(Context context, String Text){
		Toast toast = Toast.makeText(context, Text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	private void sendErrorMessage(String errorCode) {
		String response = "{\"result\":{\"code\":\"" + errorCode + "\"}}";
		mUiHandler.obtainMessage(MSG_ID_PURCHASE_ERROR, response).sendToTarget();
	}
	
	/**
	 * Returns true when sendPaymentRequest hands back a non-null Bundle; the purchase outcome
	 * itself arrives later through the callback.
	 */
	private boolean requestPayment() {
		String requestStr = makeRequest();
		Bundle bundle = mPlugin.sendPaymentRequest(requestStr, new IapPlugin.RequestCallback(){
			@Override
			public void onResponse(IapResponse data) {
				if(data != null && data.getContentLength() > 0) {
					Response response = ConverterFactory.getConverter().fromJson(data.getContentToString());
					if(response == null){
						sendErrorMessage("-1");
					}
					else{
						mUiHandler.obtainMessage(MSG_ID_PURCHASE_ERROR, data.getContentToString());
						// "0000" is the only success code; any other code takes the error path,
						// where 9100 becomes a cancel (status 0).
						if(!response.result.code.equals("0000")) {
							sendErrorMessage(response.result.code);
						}
						else {
							mUiHandler.obtainMessage(MSG_ID_PURCHASE_SUCCESS, data.getContentToString()).sendToTarget();
						}
					}
				}else {
					sendErrorMessage("-1");
				}
			}

			@Override
			public void onError(String reqid, String errcode, String errmsg) {
				sendErrorMessage(errcode);
			}
			
		});
		if (bundle != null) {
			return true;
		}
		return false;
	}
	
	private String makeRequest() {
		ParamsBuilder pb = new ParamsBuilder();
		// product_name and bpinfo are sent as empty strings; only appid, product_id and tid carry
		// values.
		pb.put("appid", AppID)
		.put("product_id", ChargePID);
		pb.put("product_name", "");

		pb.put("tid", m_TID);

		pb.put("bpinfo", "");
		
		return pb.build();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The null check covers activities that finished on bad input without creating a plugin,
		// and clearing the field prevents a second exit.
		if (mPlugin != null) {
			mPlugin.exit();
			mPlugin = null;
		}
	}

	private Handler mUiHandler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_ID_PURCHASE_ERROR:	
					Log.d(TAG, "handleMessage what=" + msg.what + " data=" + (String)msg.obj);
					Response response = ConverterFactory.getConverter().fromJson((String)msg.obj);
					// Code 9100 is reported as a cancel (status 0); any other code, including
					// "-1", as -1.
					if(response.result.code.equals("9100") == true)
						KoreaInApp.m_koreaInAppChargeResult.SKInAppChargeResult(0, response.result.code, null);
					else
						KoreaInApp.m_koreaInAppChargeResult.SKInAppChargeResult(-1, response.result.code, null);
					finish();
					break;
				case MSG_ID_PURCHASE_SUCCESS:
					Log.d(TAG, "handleMessage what=" + msg.what);
					Response checkResponse = ConverterFactory.getConverter().fromJson((String)msg.obj);
					// Packs the receipt into one string, so txid "T1" with receipt "R" becomes
					// "txid:T1,signdata:R".
					KoreaInApp.m_koreaInAppChargeResult.SKInAppChargeResult(1, "0", "txid:"+checkResponse.result.txid+",signdata:"+checkResponse.result.receipt);
					finish();
					break;
				case MSG_ID_AUTH_ITEM:
					Log.d(TAG, "handleMessage what=" + msg.what + " data=" + (String)msg.obj);
					Response authResponse = ConverterFactory.getConverter().fromJson((String)msg.obj);
					// Ownership is reported as status 2 with "1" only when exactly one product
					// comes back and its status code is AI00; a count of 0, a count of 2 or any
					// other status code gives "0".
					if(authResponse.result.count == 1) {
						if(authResponse.result.product.get(0).status.code.equals("AI00") == true)
							KoreaInApp.m_koreaInAppChargeResult.SKInAppChargeResult(2, "1", null);
						else
							KoreaInApp.m_koreaInAppChargeResult.SKInAppChargeResult(2, "0", null);	
					}
					else
						KoreaInApp.m_koreaInAppChargeResult.SKInAppChargeResult(2, "0", null);	
					finish();	
					break;
				default:
					break;
			}
		}
	};

}
