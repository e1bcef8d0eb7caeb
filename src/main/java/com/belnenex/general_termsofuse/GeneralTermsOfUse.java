/*
 * Opens the terms-of-use screen for a URL. When the URL is null or empty, or no main activity
 * exists, it instead posts the close message at once with arg1 and arg2 both 0.
 */
package com.belnenex.general_termsofuse;

import android.content.Context;
import android.os.Message;

import com.belnenex.Main;
import com.belnenex.Utils;

public class GeneralTermsOfUse 
{	
	public static void Show(String str_url, boolean have_chkbox, String str_title)
	{
		Context context = Main.GetMainActivity();
		
		if(str_url == null || str_url.equals("") || context == null)
		{
			if(Main.MAIN_HANDLER != null)
			{
				Message msg	=	Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_CLOSE_GENERAL_TERMSOFUSE.get());
				msg.arg1	=	0;
				msg.arg2	=	0;
				
				Main.MAIN_HANDLER.sendMessage(msg);
			}
			
			return;
		}
		
		GeneralTermsOfUseDialog.StartActivity(context, str_url, have_chkbox, str_title);
	}
}
