/*
 * Tells the GCM library's broadcast receiver to hand incoming GCM intents to a
 * PictoGCMIntentService class resolved inside the host app's own package.
 */
package com.belnenex.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMBroadcastReceiverEx extends GCMBroadcastReceiver {


	private static String TAG = "PICTO GCMBroadcastReceiverEx";
	
	@Override
	protected String getGCMIntentServiceClassName(Context context) {
	Log.d(TAG, "getGCMIntentServiceClassName");
	return context.getPackageName() + ".PictoGCMIntentService";
	}
}
