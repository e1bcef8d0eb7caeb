// Stand-in for Flurry analytics (Maven Central serves Flurry only as an Android archive without
// these calls): it keeps the open session and logs its start and end.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	static final String TAG = "FlurryAgent";
	private static String s_apiKey = null;

	/**
	 * Logs only; Flurry's own agent reports sessions.
	 */
	public static void onStartSession(Context context, String apiKey) {
		s_apiKey = apiKey;
		Log.i(TAG, "onStartSession " + context.getClass().getName() + " key=" + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession " + context.getClass().getName() + " key=" + s_apiKey);
		s_apiKey = null;
	}
}
