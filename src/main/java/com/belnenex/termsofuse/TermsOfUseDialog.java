/*
 * Shows the terms-of-use screen with an optional SMS-permission choice and reports the user's
 * decision to the game through a static handler. StartActivity is the entry point: it stores the
 * game's handler and opens the screen only when no SMS permission has been saved; otherwise it
 * sends the close message at once. onCreate picks a layout by region and language, then fetches
 * both HTML bodies on a worker thread and loads them into WebViews on the UI thread. Confirming
 * sends the result to the server, saves the choice, posts the close message and finishes. Refusing
 * leads to a quit prompt that can end the whole app.
 */
package com.belnenex.termsofuse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.belnenex.Main;
import com.belnenex.Utils;

public class TermsOfUseDialog extends Activity
{ 
	private View m_btn_ok_termsofuse;
	private WebView m_webView_termsofuse;
	private WebView m_webView_smspermission;
	private String m_termsOfUseHtmlData;
	private String m_smspermissionHtmlData;
	private String m_smspermissionTitle;
	private String m_termsOfUseTitle;
	private String m_termsOfUseQuit;
	private String m_termsOfUseQuitDesc;
	private String m_termsOfUseQuitYes;
	private String m_termsOfUseQuitNo;
	
	private CheckBox m_chk_termofuse;
	private RadioButton m_radio_smspermission_approve;
	private RadioButton m_radio_smspermission_denied;
	
	/**
	 * StartActivity sets this, so it must run before any sendMessageOnCloseTermsOfUse call.
	 */
	private static Handler m_gameHandler = null;
	private static String ENCODING_TYPE = "UTF-8";
	private static String BASE_URL = "https://m.gamepublisher.example/link/term/term.php";
	
	private String TAG = "TermsOfUseDialog";
	/**
	 * Taken from the "global" intent extra that StartActivity sets.
	 */
	private boolean m_isGlobal = false;
	/**
	 * True only for global users whose device language is English. That variant pre-checks the
	 * box, does not save the SMS choice, and closes on back without a prompt.
	 */
	private boolean m_isEnglish = false;
	
	
	@Override	   
	public void onCreate(Bundle savedInstanceState) 
	{ 
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    // With no network, only the error alert is shown and none of the views or fields below are
	    // set up.
	    if (!Utils.isNetworkAvailable())
	    {
	    	Utils.AlertNetworkErrShow(TermsOfUseDialog.this);
	    }
	    else
	    {
		    m_isGlobal = getIntent().getBooleanExtra("global", false);
		    
		 	// hide the status bar unless the game shows it
		    if(!Main.IS_TOP_STATUS_BAR_SHOW) 
		    {  
		    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		    }
		    
		    int idLayout;
		    if (m_isGlobal)
		    {
		    	// The language code is uppercased before comparing, so "en" becomes "EN" and
		    	// matches.
		    	if ("EN".equals(getResources().getConfiguration().locale.getLanguage().toUpperCase()))
		    	{
		    		m_isEnglish = true;
		    		idLayout = getResources().getIdentifier("picto_english_termsofuse_dialog", "layout", getPackageName());
		    	}
		    	else
		    	{
		    		m_isEnglish = false;
		    		idLayout = getResources().getIdentifier("picto_global_termsofuse_dialog", "layout", getPackageName());
		    	}
		    }
		    else
		    {
		    	idLayout = getResources().getIdentifier("picto_termsofuse_dialog", "layout", getPackageName());
		    }
		    
		    // IDs are looked up by resource name at runtime, so each name must exist in the app's
		    // resources. getIdentifier returns 0 for a missing name.
		    int web_termsofuse = getResources().getIdentifier("picto_termsofuse_web", "id", getPackageName());
		    int btn_ok_termsofuse = getResources().getIdentifier("picto_termsofuse_ok_btn", "id", getPackageName());
		    int chk_termsofuse_agreement = getResources().getIdentifier("picto_termsofuse_agreement_chk", "id", getPackageName());
		    int web_smspermission = getResources().getIdentifier("picto_smspermission_web", "id", getPackageName());
		    int txt_termsofuse_title = getResources().getIdentifier("picto_termsofuse_title", "string", getPackageName());
		    int txt_smspermission_title = getResources().getIdentifier("picto_smspermission_title", "string", getPackageName());
		    int txt_termsofuse_quit = getResources().getIdentifier("picto_termsofuse_quit", "string", getPackageName());
		    int txt_termsofuse_quit_desc = getResources().getIdentifier("picto_termsofuse_quit_desc", "string", getPackageName());
		    int txt_termsofuse_quit_yes = getResources().getIdentifier("picto_termsofuse_quit_yes", "string", getPackageName());
		    int txt_termsofuse_quit_no = getResources().getIdentifier("picto_termsofuse_quit_no", "string", getPackageName());
		    int radio_smspermission_approve = getResources().getIdentifier("picto_smspermission_approve", "id", getPackageName());
		    int radio_smspermission_denied = getResources().getIdentifier("picto_smspermission_denied", "id", getPackageName());
		    
		    
		    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		    View layout = inflater.inflate(idLayout, null);
		    addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		    // A transparent window background lets the layout look like a dialog over the game.
		    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));	    
		    
		    m_termsOfUseTitle = getResources().getString(txt_termsofuse_title);
		    m_smspermissionTitle = getResources().getString(txt_smspermission_title);
		    m_termsOfUseQuit = getResources().getString(txt_termsofuse_quit);
		    m_termsOfUseQuitDesc = getResources().getString(txt_termsofuse_quit_desc);
		    m_termsOfUseQuitYes = getResources().getString(txt_termsofuse_quit_yes);
		    m_termsOfUseQuitNo = getResources().getString(txt_termsofuse_quit_no);
		    
		    
		    
		    m_radio_smspermission_approve = (RadioButton)layout.findViewById(radio_smspermission_approve);
		    m_radio_smspermission_denied = (RadioButton)layout.findViewById(radio_smspermission_denied);
		    
		    m_webView_termsofuse = (WebView)layout.findViewById(web_termsofuse);
		    // Tapped links open in an external viewer through ACTION_VIEW. Returning true stops
		    // the WebView from navigating itself.
		    m_webView_termsofuse.setWebViewClient(new WebViewClient(){
	            public boolean shouldOverrideUrlLoading(WebView view, String url){
	            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		startActivity(i);
	                return true;
	            }
	        });
		    m_webView_smspermission = (WebView)layout.findViewById(web_smspermission);
		    // Only some layouts contain the SMS-permission WebView, so it is null-checked here and
		    // again when content loads.
		    if (m_webView_smspermission!= null)
		    {
			    m_webView_smspermission.setWebViewClient(new WebViewClient(){
		            public boolean shouldOverrideUrlLoading(WebView view, String url){
		            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            		startActivity(i);
		                return true;
		            }
		        });
			    settingWebview(m_webView_smspermission);
		    }

		    settingWebview(m_webView_termsofuse);
		    
		    
		    // Both pages are fetched off the main thread, and the results are handed back through
		    // runOnUiThread because WebViews must be touched on the UI thread. flag=1 selects the
		    // terms and flag=2 the SMS-permission text. For example, Korean gives lang=ko.
		    new Thread()
		    {
		    	public void run()
		    	{
		    		final String lang = getResources().getConfiguration().locale.getLanguage();
		    		
		    		m_termsOfUseHtmlData = Utils.openHttpUrl(BASE_URL+"?flag=1&lang="+lang, ENCODING_TYPE);
		    		m_smspermissionHtmlData = Utils.openHttpUrl(BASE_URL+"?flag=2&lang="+lang, ENCODING_TYPE);
		    		Log.d("Terms", "termsOfUse" + BASE_URL+"?flag=1&lang="+lang);
		    		Log.d("Terms", "smspermission" + BASE_URL+"?flag=2&lang="+lang);
		    		
		    		
		    		runOnUiThread(new Runnable()
		    	    {
		    	      public void run()
		    	      {
		    	    	  // A null base URL loads the fetched string as a standalone page.
		    	    	  m_webView_termsofuse.loadDataWithBaseURL(null, m_termsOfUseHtmlData, "text/html", ENCODING_TYPE, null);
		    	    	  if (m_webView_smspermission != null)
		    	    	  {
		    	    		  m_webView_smspermission.loadDataWithBaseURL(null, m_smspermissionHtmlData, "text/html", ENCODING_TYPE, null);
		    	    	  }
		    	      }
		    	    });
		    	}
		    }.start();
		    
		    m_chk_termofuse = (CheckBox)layout.findViewById(chk_termsofuse_agreement);
		    if (m_isEnglish)
		    {
		    	// English users start with the agreement already checked.
		    	m_chk_termofuse.setChecked(true);
		    }
		    
		    m_btn_ok_termsofuse = layout.findViewById(btn_ok_termsofuse);
		    m_btn_ok_termsofuse.setOnClickListener(new View.OnClickListener() 
		    {
		    	public void onClick(View v) 
		    	{
		    		// The network is checked again at click time because it may have dropped since
		    		// onCreate.
		    		if (!Utils.isNetworkAvailable())
    	    		{
    	    			Utils.AlertNetworkErrShow(TermsOfUseDialog.this);
    	    		}
    	    		else
    	    		{
    		    		if (m_chk_termofuse.isChecked())
    		    		{
    		    			// This is 1 only when an approve radio exists and is checked. Layouts
    		    			// without the radio always report 0.
    		    			final int i = m_radio_smspermission_approve != null && m_radio_smspermission_approve.isChecked() ? 1:0;
    		    			
    		    			Thread t = new Thread()
    		    			{
    		    				public void run()
    		    				{
    		    					final String pmid = Utils.CreatePMID(TermsOfUseDialog.this);
    		    					Utils.openHttpUrl("https://m.gamepublisher.example/link/term/term_result_proc.php?pmid="+pmid
    		    							+"&gameid="+Main.GAME_ID+"&app_type="+Main.APP_TYPE
    		    							+"&sms_permission="+i, ENCODING_TYPE);
    		    				}
    		    			};
    		    			// The request runs on its own thread, so a slow connection does not
    		    			// hold the screen; the choice is saved here, before the close message
    		    			// and finish.
    		    			t.start();
    		    			// The saved value makes StartActivity skip this screen later. Because
    		    			// English users' choice is not saved, they see the screen on each
    		    			// launch.
    		    			if (!m_isEnglish)
    		    			{
    		    				Utils.SetConfig(TermsOfUseDialog.this, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION, Integer.toString(i));
    		    			}
    
    		    			// Passing exit 0 marks a normal close rather than a quit.
    		    			sendMessageOnCloseTermsOfUse(i, 0);
    		    			finish();
    		    		}
    		    		else
    		    		{
    		    			popupCancelTerms();
    		    		}
    	    		}
		    	}
		    });
		    
		    DisplayMetrics displayMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    int deviceWidth = displayMetrics.widthPixels;
		    int deviceHeight = displayMetrics.heightPixels;
		    
		    // Text shrinks to 12dip only when both width and height are within 800x480 pixels,
		    // e.g. 800x480 qualifies but 854x480 does not.
		    if (deviceWidth <= 800 && deviceHeight <= 480)
		    {
		    	if (!m_isGlobal)
		    	{
		    		m_radio_smspermission_approve.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		    		m_radio_smspermission_denied.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		    	}
		    	
		    	if (!m_isEnglish)
		    	{
		    		m_chk_termofuse.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		    	}
		    }
		    setContentView(layout);
	    }
	}
	
	/**
	 * Builds a message aimed at the stored handler with the ON_CLOSE_TERMSOFUSE code. arg1 carries
	 * the SMS permission (0 or 1), and arg2 is 1 only from the quit path.
	 */
	public static void sendMessageOnCloseTermsOfUse(int sms_permission, int exit)
	{
		Message msg = Message.obtain(m_gameHandler, Utils.HANDLER_MSG.ON_CLOSE_TERMSOFUSE.get());
		msg.arg1 = sms_permission;
		msg.arg2 = exit;
		m_gameHandler.sendMessage(msg);
	}
		
	/**
	 * Applies the same display settings to both WebViews: default caching, no zoom controls, no
	 * scrollbars, white background.
	 */
	private void settingWebview(WebView webView){
		WebSettings webSettings = webView.getSettings();
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBuiltInZoomControls(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Asks whether to quit. The positive button ticks the agreement through performClick, which
	 * also runs any click handler on the box, and leaves the user on the screen. The negative
	 * button reports exit 1, finishes the main activity and kills the process.
	 */
	private void popupCancelTerms()
	{
		new AlertDialog.Builder(TermsOfUseDialog.this).setIcon(null).setTitle(m_termsOfUseQuit)
		.setMessage(m_termsOfUseQuitDesc)
		.setPositiveButton(m_termsOfUseQuitYes , 
		new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// 확인을 눌렀을때.
				if (!m_chk_termofuse.isChecked())
				{
					m_chk_termofuse.performClick();
				}
				dialog.dismiss();
			}
		})
		.setNegativeButton(m_termsOfUseQuitNo, 
		new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// 취소를 눌렀을때
				sendMessageOnCloseTermsOfUse(0, 1);
				Main.GetMainActivity().finish();
				Utils.KillMe(TermsOfUseDialog.this);
			}
		})
		.show();
	}
	
	/**
	 * Its signature suits an XML onClick binding. It swaps the OK button between the highlighted
	 * drawable when checked and the plain one when unchecked.
	 */
	public void onCheckTermsOfUse(View v)
	{
		if (m_chk_termofuse.isChecked())
		{
			int img_res = getResources().getIdentifier("picto_custom_hbutton", "drawable", getPackageName());
			m_btn_ok_termsofuse.setBackgroundResource(img_res);
		}
		else
		{
			int img_res = getResources().getIdentifier("picto_custom_button", "drawable", getPackageName());
			m_btn_ok_termsofuse.setBackgroundResource(img_res);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back press is handled, so auto-repeat events from a held key do not open
		// several prompts.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) )
		{
			if (m_isEnglish)
			{
				// English users close directly with permission 0 and no quit prompt.
				sendMessageOnCloseTermsOfUse(0, 0);
				finish();
			}
			else
			{
				popupCancelTerms();
			}
		}
		
		return false;
	}
	
	/**
	 * Entry point called with the main activity already available.
	 */
	public static void StartActivity(boolean is_global)
	{
		m_gameHandler = Main.MAIN_HANDLER;
		String sms_permission = Utils.GetConfig(Main.GetMainActivity(), Utils.CONFIG_KEY_TYPE.SMS_PERMISSION);
		// Null means no choice has been saved yet, so the screen is opened. The flags reuse or
		// clear an existing instance instead of stacking a new one.
		if (sms_permission == null)
		{
		    Intent intent = new Intent(Main.GetMainActivity(), TermsOfUseDialog.class);
		    intent.putExtra("global", is_global);
		    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    Main.GetMainActivity().startActivity(intent);
		}
		else
		{
			// A saved "1" or "0", written by the OK handler, is reported straight back with exit 0
			// and no UI shown.
			sendMessageOnCloseTermsOfUse(Integer.valueOf(sms_permission), 0);
		}
	}
}
