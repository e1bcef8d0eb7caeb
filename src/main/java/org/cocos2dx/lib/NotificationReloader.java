/*
 * Reads notification times saved earlier in the private "tmp" preferences and, when a broadcast
 * arrives, registers a wake-up alarm again for each time still in the future. Each alarm later
 * sends a broadcast to NotificationReceiver with the slot index as "notification_id" and, for most
 * slots, a message text.
 */
package org.cocos2dx.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NotificationReloader extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String key[] = { "OneDay" , "TwoDay" , "Heart" , "Guild" , 
				"Colo" , "PvPRank" };
		// Slot index i links the preference key, the notification id and the PendingIntent request
		// code.
		long ntime[] = new long[6];
		for (int i = 0; i < key.length; i++)
		{
			// 保存された通知予定時刻
			SharedPreferences prefs = context.getSharedPreferences("tmp", Context.MODE_PRIVATE);
			// A missing key gives 0, which is never later than the current time, so that slot is
			// skipped.
			ntime[i] = prefs.getLong(key[i], 0);
			long rtime = System.currentTimeMillis();
			// 未送信の場合
			if (rtime < ntime[i])
			{
				// 通知メッセージを作成する
				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				Intent it = new Intent(context.getApplicationContext(), NotificationReceiver.class);
				it.putExtra("notification_id", i);
				switch (i)
				{
				case 0:
					it.putExtra("message", "町にモンスター出現！今すぐ向かってください！");
					break;
				case 1:
					it.putExtra("message", "助けてください！今も町にたくさんの悪魔が…！");
					break;
				case 2:
					it.putExtra("message", "ハート全回復！ダンジョンへ向かいましょう！");
					break;
				case 3:
					it.putExtra("message", "ギルドランキング開始！限定ダンジョンが登場！");
					break;
				case 5:
					it.putExtra("message", "決闘ランキング開始！町で挑戦者が待ってます！");
					break;
				}
				// Request code i gives each slot its own PendingIntent, so setting a slot again
				// replaces that slot's earlier alarm.
				PendingIntent pi = PendingIntent.getBroadcast(context, i, it, 0);
				// The delay ntime minus rtime is added to a new clock reading, so the alarm lands
				// at about the saved time. For example, a time saved 60,000 ms ahead fires about a
				// minute from now.
				am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (ntime[i] - rtime), pi);
			}
		}
	}
}
