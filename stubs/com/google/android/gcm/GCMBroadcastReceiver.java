// Stand-in for the GCM client library's GCMBroadcastReceiver: it hands what the push service
// delivers to the app's GCM intent service.
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		String className = getGCMIntentServiceClassName(context);
		GCMBaseIntentService.runIntentInService(context, intent, className);
		setResult(Activity.RESULT_OK, null, null);
	}

	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
