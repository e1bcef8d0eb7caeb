package jp.co.callalin.sss;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belnenex.Utils;
import com.belnenex.gcm.GCMIntentService;

import java.net.URLDecoder;

public class PictoGCMIntentService extends GCMIntentService {
	private static final String TAG = "PictoGCMIntentService";

	public PictoGCMIntentService() {
		super(Const.GCM_CODE);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		boolean bRet = context.getSharedPreferences("sss", 0).getBoolean("GCM_ACTIVE", true);

		if (bRet) {
			String ticker = new String();
			String msg = new String();
			String title = new String();

			try {
				ticker = URLDecoder.decode(intent.getStringExtra("ticker"), "UTF-8");
			} catch(Exception e) {
				e.printStackTrace();
			}
			try {
				msg = URLDecoder.decode(intent.getStringExtra("msg"), "UTF-8");
			} catch(Exception e) {
				e.printStackTrace();
			}
			try {
				title = URLDecoder.decode(intent.getStringExtra("title"), "UTF-8");
			} catch(Exception e) {
				e.printStackTrace();
			}

			Log.d(TAG, "showMessage!! ticker " + ticker + "MSG " + msg + "title " + title);
			Utils.ShowNotification(context, R.drawable.icon, 0, ticker, title, msg, intent, 0, 0);
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		super.onRegistered(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "onError!! " + errorId);
	}

}
