// Stand-in for Naver app store's in-app purchase activity (its store is not to be had). It plays
// the store's payment screen: unpaid, the default, the user cancels; paid, set by a test through
// setPaid(true), the payment completes with its receipt and signature. Answers come on the main
// thread.
package com.nhn.android.appstore.iap.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nhn.android.appstore.iap.result.NIAPResult;

import org.json.JSONObject;

import java.security.MessageDigest;

public abstract class NIAPActivity extends Activity {
	private static boolean s_paid = false;

	private String m_appId;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public static void setPaid(boolean paid) {
		s_paid = paid;
	}

	public void initialize(String appId, String iapKey) {
		m_appId = appId;
	}

	public void requestPayment(final String productCode, final int price, final String extra) {
		m_handler.post(new Runnable() {
			public void run() {
				if (!s_paid) {
					onPaymentCanceled(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"code\":\"RES005\",\"message\":\"canceled\"}", null));
					return;
				}
				try {
					JSONObject receipt = new JSONObject();
					receipt.put("appCode", m_appId);
					receipt.put("productCode", productCode);
					receipt.put("paymentSeq", Long.toString(System.currentTimeMillis()));
					receipt.put("paymentPrice", price);
					receipt.put("developerPayload", extra);
					String json = receipt.toString();
					JSONObject extraValue = new JSONObject();
					extraValue.put("signature", java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json.getBytes("UTF-8"))));
					onPaymentCompleted(new NIAPResult(NIAPResult.RequestType.PAYMENT, json, extraValue.toString()));
				} catch (Exception e) {
					onError(new NIAPResult(NIAPResult.RequestType.PAYMENT, "{\"code\":\"ERS999\",\"message\":\"" + e + "\"}", null));
				}
			}
		});
	}

	public abstract void onError(NIAPResult result);
	public abstract void onPaymentCanceled(NIAPResult result);
	public abstract void onPaymentCompleted(NIAPResult result);
	public abstract void onReceivedPaymentSeq(NIAPResult result);
	public abstract void onReceivedProductInfos(NIAPResult result);
	public abstract void onReceivedReceipt(NIAPResult result);
}
