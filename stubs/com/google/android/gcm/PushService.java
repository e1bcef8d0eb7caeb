// Stand-in for Google's push service (GCM): it answers a registration with a new token and
// delivers a message sent to a token as the RECEIVE broadcast to the app that holds it.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushService {
	// registered token -> package of the app
	private static final Map<String, String> s_tokens = new HashMap<String, String>();

	static void register(Context context, String... senderIds) {
		String token = "APA91" + UUID.randomUUID().toString().replace("-", "");
		synchronized (s_tokens) {
			s_tokens.put(token, context.getPackageName());
		}
		Intent answer = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		answer.setPackage(context.getPackageName());
		answer.addCategory(context.getPackageName());
		answer.putExtra("registration_id", token);
		context.sendOrderedBroadcast(answer, null);
	}

	/** Delivers data to the app registered under token; false for a token it never issued. */
	public static boolean send(Context context, String token, Bundle data) {
		String packageName;
		synchronized (s_tokens) {
			packageName = s_tokens.get(token);
		}
		if (packageName == null)
			return false;
		Intent message = new Intent(GCMBaseIntentService.ACTION_RECEIVE);
		message.setPackage(packageName);
		message.addCategory(packageName);
		message.putExtras(data);
		context.sendOrderedBroadcast(message, null);
		return true;
	}
}
