/*
 * Handles push messages for the app: each incoming message is shown as a notification unless the
 * "GCM_ACTIVE" flag in the "sss" preferences is false, and a missing flag counts as true.
 * Registration is passed on to the base service, unregistration is ignored and errors are only
 * logged.
 */
package jp.co.callalin.sss;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belnenex.Utils;
import com.belnenex.gcm.GCMIntentService;

public class PictoGCMIntentService extends GCMIntentService {
	private static final String TAG = "PictoGCMIntentService";

	public PictoGCMIntentService() {
		// The GCM code from Const is handed to the base service.
		super(Const.GCM_CODE);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		boolean bRet = context.getSharedPreferences("sss", Context.MODE_PRIVATE).getBoolean("GCM_ACTIVE", true);

		if (bRet) {
			// each field is decoded on its own; one that is missing or fails to decode is null
			String ticker = Utils.UrlDecode(intent.getStringExtra("ticker"));
			String msg = Utils.UrlDecode(intent.getStringExtra("msg"));
			String title = Utils.UrlDecode(intent.getStringExtra("title"));

			Log.d(TAG, "showMessage!! ticker " + ticker + "MSG " + msg + "title " + title);
			// The original intent is passed along with the decoded ticker, title and message.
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
