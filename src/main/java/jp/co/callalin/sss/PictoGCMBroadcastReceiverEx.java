/*
 * Receives GCM broadcasts and, by returning a class name, tells the base receiver to hand them to
 * PictoGCMIntentService in this package.
 */
package jp.co.callalin.sss;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PictoGCMBroadcastReceiverEx extends GCMBroadcastReceiver {
	private static String TAG = "PICTO PictoGCMBroadcastReceiverEx";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		Log.d(TAG, "getGCMIntentServiceClassName");
		return "jp.co.callalin.sss.PictoGCMIntentService";
	}
}
