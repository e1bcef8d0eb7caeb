/*
 * Checks on a background thread whether the notice window should open. After a network check it
 * asks the notice server how many banners there are, then passes that yes/no answer to
 * NoticeActivity.StartActivity along with the caller's bottom-bar resource and once-a-day
 * override.
 */
package com.belnenex.notice;

import android.content.Context;

import com.belnenex.Main;
import com.belnenex.Utils;

@SuppressWarnings("unused")
public class Notice
{
	private static boolean show(final int res_bottom_bar, final boolean ignore_check_show_once_a_day)
	{
		// With no network nothing starts, so the main handler receives no close message.
		if( Utils.isNetworkAvailable() == false )
		{
			return false;
		}
		
		new Thread(new Runnable()
		{
			public void run()
			{
				Context context = Main.GetMainActivity();
				
				String http_result = Utils.openHttpUrl("https://notice-host.example/frontpop/chk_banner_v2.php?bannertype=1&market=" + Main.APP_MARKET_TYPE_2 + "&appname=" + Main.GAME_ID + "&apptype=" + Main.APP_TYPE + "&lang=" + context.getResources().getConfiguration().locale.getLanguage(), "UTF-8");
				// A null reply counts as no notices, and both branches go through StartActivity.
				if( http_result != null && Utils.ParseReplyNumber(http_result) > 0)
				{
					NoticeActivity.StartActivity(context, Main.MAIN_HANDLER, res_bottom_bar, true, ignore_check_show_once_a_day);	
				}
				else
				{
					NoticeActivity.StartActivity(context, Main.MAIN_HANDLER, res_bottom_bar, false, ignore_check_show_once_a_day);
				}
			}

		}).start();
		
		// True only means the check was started; the window may still not open.
		return true;
	}
	
	static public boolean Show(int res_bottom_bar, boolean ignore_check_show_once_a_day)
	{
		return show(res_bottom_bar, ignore_check_show_once_a_day);
	}
}
