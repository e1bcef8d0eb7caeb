/*
 * Asks a version server whether this build may keep running and reports the answer to the app's
 * main handler. DoVerCheck posts the game id, market, app type and version from a background
 * thread, keeps the parsed JSON reply in the shared m_clsVerInfo, and maps its "result" code to a
 * success message, an optional-update dialog or a forced-update dialog. The dialogs are posted to
 * Main.MAIN_HANDLER and later read "update_url" from that same stored reply, so they depend on
 * DoVerCheck having stored it first. Errors in the reply are reported through verCheckOnError.
 */
package com.belnenex.version_check;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;

import com.belnenex.Main;
import com.belnenex.Utils;
import com.belnenex.chargingstation.Const;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCheck {

	/**
	 * Holds the last parsed server reply; it is written by the network thread in DoVerCheck and
	 * read by the dialog button handlers, so a dialog shown before any reply finds m_jDesc null.
	 */
	static VersionInfo	m_clsVerInfo = new VersionInfo();
	private static final String		BASE_URL		= "https://version.example/APP_DBIN/IN_VERSION_CHK.php";
	private static final String		TAG				= "PICTO_VERSION";
	
	public static void DoVerCheck()
	{
		try {	
			// Builds a form-encoded body from the values in Main; for example an APP_VER of 102
			// ends the body with "&version=102".
			String postData = "gameid=" + Main.GAME_ID
					+ "&market=" + Integer.toString(Main.APP_MARKET_TYPE_2)
					+ "&apptype=" + Integer.toString(Main.APP_TYPE)
					+ "&version=" + Integer.toString(Main.APP_VER);	
	        Log.d(TAG, "postData = " + postData);
	        //통신한다 
        	new Thread(new Runnable() {
        		public void run() {
        			// Runs on the new thread, so the blocking HTTP post stays off the caller's
        			// thread; a null reply is treated as a network error further down.
        			String result = Utils.openHttpPostUrl(BASE_URL, postData, Const.ENCODING_TYPE);
    				if(result != null) {
    					Log.d(TAG, "result = " + result);
    					int n_result = 0;
    					try {
							// The reply is stored before its result code is checked, so even an
							// error reply replaces the previous one.
							m_clsVerInfo.m_jDesc = new JSONObject(result);
							if(m_clsVerInfo.m_jDesc.has("result") == true)
								n_result = m_clsVerInfo.m_jDesc.getInt("result");
							else {
								verCheckOnError("NETWORK ERROR");
								Log.d(TAG, "result have not");
								return;
							}
    					} catch (JSONException e) {
    						e.printStackTrace();
    						verCheckOnError("NETWORK ERROR");
    						return;
    					}

    			        // Result codes: 1 lets the app continue, 2 forces an update, 3 offers one,
    			        // and any other code, such as 0, is reported as a network error. A reply
    			        // like {"result":3,"update_url":...} therefore leads to
    			        // AlertSelectiveShow.
    			        switch(n_result) {
    			        case 1:        //Normal
    				        Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_VERSION_CHECK_SUCCESSED.get());
    			        	Main.MAIN_HANDLER.sendMessage(handle_msg);
    			            break;
    			        case 2:        //Compulsory
    			        	// The dialog is posted to Main.MAIN_HANDLER after 10 ms instead of
    			        	// being built on this network thread.
    			        	Main.MAIN_HANDLER.postDelayed(new Runnable() {
    							@Override
    							public void run() {
    								AlertCompulsoryShow(Main.GetMainActivity());
    							}
    						}, 10);
    			            break;
    			        case 3:        //Selective
    			        	Main.MAIN_HANDLER.postDelayed(new Runnable() {
    							@Override
    							public void run() {
    								AlertSelectiveShow(Main.GetMainActivity());
    							}
    						}, 10);
    			            break;
    			        default:
    			        	verCheckOnError("NETWORK ERROR");
    			            break;
    			        }				
    				}
    				else if(result == null)
    				{
    					verCheckOnError("NETWORK ERROR");
    				}
        		}
        	}).start();
        	
		} catch (Exception e) {
			// Catches only failures on the calling thread while building the body or starting the
			// thread; exceptions thrown inside run() do not reach this block.
			e.printStackTrace();
			verCheckOnError("NETWORK ERROR");
		} 
	}
	
	
	/**
	 * Reports a failed check by sending ON_VERSION_CHECK_FAILED with the error text as msg.obj,
	 * then schedules the network error alert 10 ms later on the same handler. It is called both
	 * from the network thread and from dialog button handlers, and it only sends and posts to the
	 * handler.
	 */
	static void verCheckOnError(String error)
	{
        Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_VERSION_CHECK_FAILED.get());
        handle_msg.obj = error;
    	Main.MAIN_HANDLER.sendMessage(handle_msg);
    	exitAppCuzNetworkError();
	}
	
	private static void exitAppCuzNetworkError() {
		Main.MAIN_HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.AlertNetworkErrShow(Main.GetMainActivity());
			}
		}, 10);
	}
	

	/**
	 * Shows a dialog offering the update. Yes opens "update_url" from the stored reply in a viewer
	 * activity and reports success; No reports success without updating. If the reply is missing
	 * or has no URL, Yes takes the error path instead, which also brings up the network error
	 * alert.
	 */
	public static void AlertSelectiveShow(Activity activity)
	{
		// These string resources must exist in the host app's package: getIdentifier returns 0 for
		// a missing name and getString(0) then throws.
		int txt_title	= activity.getResources().getIdentifier("picto_version_check_title", "string", activity.getPackageName());
		int txt_msg		= activity.getResources().getIdentifier("picto_version_check_selective_msg", "string", activity.getPackageName());
		int txt_yes		= activity.getResources().getIdentifier("picto_version_check_yes", "string", activity.getPackageName());
		int txt_no		= activity.getResources().getIdentifier("picto_version_check_no", "string", activity.getPackageName());
		
		String title	= activity.getResources().getString(txt_title);
		String msg		= activity.getResources().getString(txt_msg);
		String yes		= activity.getResources().getString(txt_yes);
		String no		= activity.getResources().getString(txt_no);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(m_clsVerInfo.m_jDesc != null)	{
					if(m_clsVerInfo.m_jDesc.has("update_url") == true)	{
						try {
							String http_url = m_clsVerInfo.m_jDesc.getString("update_url");
							Log.d(TAG, "http_url = " + http_url);
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(http_url));
							Main.GetMainActivity().startActivity(i); 
					        Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_VERSION_CHECK_SUCCESSED.get());
				        	Main.MAIN_HANDLER.sendMessage(handle_msg);
						} catch (JSONException e) {
							e.printStackTrace();
							verCheckOnError("NETWORK ERROR");
						}
						
					}
					else {
						verCheckOnError("NETWORK ERROR");
						Log.d(TAG, "update_url have not");						
					}
				}
				else {
					verCheckOnError("NETWORK ERROR");
					Log.d(TAG, "Version Check null Error!!!");
				}
			}
		});
		alert.setNegativeButton(no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
		        Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_VERSION_CHECK_SUCCESSED.get());
	        	Main.MAIN_HANDLER.sendMessage(handle_msg);
			}
		});
		// Not cancelable, so the back key cannot close the dialog without one of the button
		// handlers running.
		alert.setCancelable(false);
		alert.show();	
		
		
	}
	
	/**
	 * Shows a forced-update dialog with a single button. Pressing it tries to open "update_url",
	 * then in every case sends ON_VERSION_CHECK_FAILED and finishes the main activity, so the app
	 * does not go on with this version.
	 */
	public static void AlertCompulsoryShow(Activity activity)
	{
		int txt_title	= activity.getResources().getIdentifier("picto_version_check_title", "string", activity.getPackageName());
		int txt_msg		= activity.getResources().getIdentifier("picto_version_check_compulsory_msg", "string", activity.getPackageName());
		int txt_ok		= activity.getResources().getIdentifier("picto_version_check_ok", "string", activity.getPackageName());		
		
		String title	= activity.getResources().getString(txt_title);
		String msg		= activity.getResources().getString(txt_msg);
		String ok		= activity.getResources().getString(txt_ok);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle(title);
		alert.setMessage(msg);
		alert.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(m_clsVerInfo.m_jDesc != null) {
					if(m_clsVerInfo.m_jDesc.has("update_url") == true) {
						try {
							String http_url = m_clsVerInfo.m_jDesc.getString("update_url");
							Log.d(TAG, "http_url = " + http_url);
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(http_url));
							Main.GetMainActivity().startActivity(i); 
						} catch (JSONException e) {
							e.printStackTrace();
						} 
					}
					else {
						Log.d(TAG, "Version Check update_url Error!!!");
					}
				}
				else {
					Log.d(TAG, "Version Check null Error!!!");
				}				
		        // Sent whether or not the URL opened; msg.obj stays null here, unlike in
		        // verCheckOnError.
		        Message handle_msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_VERSION_CHECK_FAILED.get());
	        	Main.MAIN_HANDLER.sendMessage(handle_msg);
				Main.GetMainActivity().finish();
			}
		});
		alert.setCancelable(false);
		alert.show();			
	}
	

}
