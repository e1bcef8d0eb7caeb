// Stand-in for LG U+'s OZ store in-app purchase library (its store is not to be had). It plays
// the store's purchase dialog: unpaid, the default, the user cancels; paid, set by a test through
// setPaid(true), the purchase completes, is remembered for the ownership check and the user
// closes the completion dialog. An ownership check of an item never bought answers status 5.
// Answers come on the main thread.
package com.feelingk.lguiab;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.feelingk.lguiab.vo.IAPLibSetting;
import com.feelingk.lguiab.vo.ProductItemInfo;
import com.feelingk.lguiab.vo.UseItemInfo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LguIAPLib extends Activity {
	public interface OnClientListener {
		boolean lguIABonItemQueryComplete();
		void lguIABonItemPurchaseComplete(String UKEY, String TXID);
		void lguIABonError(int resultCode, int status);
		void lguIABonItemUseQuery(UseItemInfo useItem);
		void lguIABonItemAuthInfo(ProductItemInfo productItem);
		void lguIABonDlgPurchaseCancel();
		void lguIABonDlgClick();
		void lguIABonBuyVerifyComplete(String UKEY, String TXID);
		void lguIABonWholeQuery(List<ProductItemInfo> productList);
	}

	private static boolean s_paid = false;
	private static final Set<String> s_bought = new HashSet<String>();

	private IAPLibSetting m_setting;
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	public static void setPaid(boolean paid) {
		s_paid = paid;
	}

	public void LguIAPLibInit(IAPLibSetting setting) {
		m_setting = setting;
	}

	public void lguIABsendItemAuth(final String pid) {
		m_handler.post(new Runnable() {
			public void run() {
				boolean bought;
				synchronized (s_bought) {
					bought = s_bought.contains(m_setting.appId + "/" + pid);
				}
				if (bought)
					m_setting.listener.lguIABonItemAuthInfo(new ProductItemInfo(pid));
				else
					m_setting.listener.lguIABonError(1, 5);
			}
		});
	}

	public void lguIABpopPurchaseDlg(Activity activity, final String appId, final String pid, String bpUri, String bpData, final IAPLibSetting setting) {
		m_handler.post(new Runnable() {
			public void run() {
				if (!s_paid) {
					setting.listener.lguIABonDlgPurchaseCancel();
					return;
				}
				synchronized (s_bought) {
					s_bought.add(appId + "/" + pid);
				}
				setting.listener.lguIABonItemPurchaseComplete(UUID.randomUUID().toString(), "TX" + System.currentTimeMillis());
				setting.listener.lguIABonDlgClick();
			}
		});
	}
}
