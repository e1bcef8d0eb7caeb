// Stand-in for KT olleh's in-app purchase library (its store is not to be had). It plays the
// store's purchase screen: unpaid, the default, the user cancels (I001); paid, set by a test
// through setPaid(true), the purchase goes through and is remembered for the ownership check
// (getItemStatus; an item never bought answers A016). Answers come on the main thread.
package com.kt.olleh.inapp;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.kt.olleh.inapp.net.ResDIStatus;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class KTInAppActivity extends Activity {
	private static boolean s_paid = false;
	private static final Set<String> s_bought = new HashSet<String>();

	private OnInAppListener m_listener;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public static void setPaid(boolean paid) {
		s_paid = paid;
	}

	public String getVersionInfo() {
		return "stand-in 1.0";
	}

	public void init(OnInAppListener listener) {
		m_listener = listener;
	}

	public void purchase(final String appId, final String diId) {
		m_handler.post(new Runnable() {
			public void run() {
				if (!s_paid) {
					m_listener.OnError("I001", "purchase canceled");
					return;
				}
				synchronized (s_bought) {
					s_bought.add(appId + "/" + diId);
				}
				m_listener.OnResultPurchase(UUID.randomUUID().toString(), appId, diId);
			}
		});
	}

	public void getItemStatus(final String appId, final String diId) {
		m_handler.post(new Runnable() {
			public void run() {
				boolean bought;
				synchronized (s_bought) {
					bought = s_bought.contains(appId + "/" + diId);
				}
				if (bought)
					m_listener.OnResultAPI("getItemStatus", new ResDIStatus("-1", "-1"));
				else
					m_listener.OnError("A016", "item not purchased");
			}
		});
	}
}
