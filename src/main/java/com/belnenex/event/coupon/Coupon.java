/*
 * Asks a coupon server, on a background thread, whether an event is open. If the reply parses to a
 * number above zero, it opens CouponActivity with the given background resource. The synchronized
 * running flag is set by CouponActivity.StartActivity and cleared in its onDestroy, and it stops a
 * new lookup while a coupon screen is open.
 */
package com.belnenex.event.coupon;

import android.content.Context;

import com.belnenex.Main;
import com.belnenex.Utils;

public class Coupon{
	private static boolean is_runing = false;
	public static synchronized void setRunning(boolean b)
	{
		is_runing = b;
	}
	public static synchronized boolean getRunning()
	{
		return is_runing;
	}
	public static boolean Show(final int res_background_id)
	{
		// Returns false only when there is no network; true means the lookup started, not that a
		// coupon will show.
		if(Utils.isNetworkAvailable() == false)
		{
			return false;
		}
		
		Thread lookupCMPThread = new Thread(new Runnable() 
		{
			public void run() 
			{
				if(getRunning())
				{
					return;
				}
				Context context = Main.GetMainActivity();
		    	String http_result =  Utils.openHttpUrl("https://coupon-server.example/cp_event/chk_event.php?market="+Main.APP_MARKET_TYPE_2+"&appname="+Main.GAME_ID+"&apptype="+Main.APP_TYPE+"&lang="+context.getResources().getConfiguration().locale.getLanguage()+"&pmid="+Utils.CreatePMID(Main.GetMainActivity()), "UTF-8");
				if(http_result!=null && Utils.ParseReplyNumber(http_result)> 0)
				{
					CouponActivity.StartActivity(context, res_background_id);
				}
			}
		});
		
		lookupCMPThread.start();
		return true;
	}
}
