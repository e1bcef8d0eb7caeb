/*
 * Opens the exit popup through ExitAppActivity unless is_runing shows one is already open.
 */
package com.belnenex.exitapp;

import android.content.Context;

public class ExitApp
{
	
	public static boolean is_runing = false;
	
	public static void Show(Context context,int res_background,int res_btn,int text_color)
	{	
		if (!is_runing) {
			ExitAppActivity.StartActivity(context,res_background,res_btn,text_color);			
		}
	}

}
