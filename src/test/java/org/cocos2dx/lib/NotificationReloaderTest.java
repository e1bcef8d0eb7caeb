/*
 * Checks that a boot broadcast re-arms the notification times stored in the "tmp" preferences.
 * Only the times still ahead should get an alarm, and firing one must post its message as a
 * notification.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationReloaderTest {

	@Test
	public void bootReArmsTheAlarmsStillAheadAndEachShowsItsMessage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long now = System.currentTimeMillis();
		// TwoDay lies an hour behind now, so 2 of the 3 alarms should remain; Guild, at +2 h, is
		// the later one.
		app.getSharedPreferences("tmp", Context.MODE_PRIVATE).edit()
				.putLong("OneDay", now + 3600000)
				.putLong("TwoDay", now - 3600000)
				.putLong("Guild", now + 7200000)
				.commit();

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		assertEquals(2, alarms.size());
		// The order of the alarm list is not relied on: the later trigger, +2 h against +1 h, is
		// taken as Guild.
		ShadowAlarmManager.ScheduledAlarm guild = alarms.get(0).getTriggerAtMs() > alarms.get(1).getTriggerAtMs() ? alarms.get(0) : alarms.get(1);
		assertEquals(AlarmManager.RTC_WAKEUP, guild.getType());
		assertEquals(3, shadowOf(guild.operation).getRequestCode());
		Intent fired = shadowOf(guild.operation).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals(3, fired.getIntExtra("notification_id", -1));

		// Sending the saved PendingIntent stands for the alarm going off; idling the main looper
		// lets the receiver run before the notification is read.
		guild.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(fired.getStringExtra("message"), shadowOf(nm.getActiveNotifications()[0].getNotification()).getContentText().toString());
		assertEquals(3, nm.getActiveNotifications()[0].getId());
	}
}
