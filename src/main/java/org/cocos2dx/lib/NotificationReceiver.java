/*
 * Posts a notification built from the alarm intent's extras, with the app's icon and label; a tap
 * opens the app's launch activity and removes the notification.
 */
package org.cocos2dx.lib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarm target of NotificationReloader: shows the extra "message" as a notification under the
 * extra "notification_id"; a tap opens the app.
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives id 0, so such notifications share one slot and replace each other.
		int id = intent.getIntExtra("notification_id", 0);
		String message = intent.getStringExtra("message");

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The id is also the PendingIntent's request code, so each id gets its own PendingIntent,
		// and FLAG_UPDATE_CURRENT refreshes an existing one.
		PendingIntent pi = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setContentText(message)
				.setTicker(message)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.build();

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the notification already shown.
		nm.notify(id, notification);
	}
}
