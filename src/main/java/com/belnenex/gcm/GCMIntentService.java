package com.belnenex.gcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * The app's GCM service base (PictoGCMIntentService extends it): a registration token from the
 * push service goes on to the SDK's push server.
 */
public abstract class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService(String senderId) {
		super(senderId);
	}

	/**
	 * Runs on every registration callback, and the token goes on to the push server unchanged.
	 */
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(GCM.TAG, "onRegistered " + regId);
		GCM.RegisterGCMToPicto(context, regId);
	}
}
