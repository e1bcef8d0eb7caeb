/*
 * Callbacks for GCM events: registration done, an error with its description, a received message,
 * and service start.
 */
package com.belnenex.gcm;

import android.content.Context;
import android.content.Intent;

public interface GCMListener
{
	public void onRegistered();
	public void onError(String description);
	public void onMessage(Context context,Intent intent);
	public void onStartService();
}
