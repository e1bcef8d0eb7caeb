/*
 * Shows a coupon event page in a WebView inside a window sized to 91% of the display. Its layout,
 * WebView and optional background image are looked up by resource name at runtime. Page script can
 * call callAndroid on the object registered as android2 to mark a coupon success, and its alert
 * and confirm calls appear as native dialogs. Link taps go to outside apps instead of loading in
 * place. On destroy, the activity reports to Main.MAIN_HANDLER with arg1 set to 1 if the bridge
 * was called and 0 otherwise, then clears the running flag in Coupon.
 */
package com.belnenex.event.coupon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.belnenex.DontProguard;
import com.belnenex.Main;
import com.belnenex.Utils;

public class CouponActivity extends Activity {
	 private final String TAG = "PICTO_CouponDialog";
	 private WebView m_webView;
	 private ProgressDialog m_progressDlg = null;
	 /**
	  * Set to 1 by AndroidBridge.callAndroid and sent as arg1 in onDestroy.
	  */
	 private int m_coupon_success = 0;
	 
	  @Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
	  	super.onCreate(savedInstanceState);
	  	 requestWindowFeature(Window.FEATURE_NO_TITLE);
	  	
	  	if(Main.IS_TOP_STATUS_BAR_SHOW == false)
	  	{
	  		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                      WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	  	}
	  	     
	     // The dialog is created and cancelled at once so it exists for the page callbacks:
	     // onPageStarted shows it again and onPageFinished hides it. Because it is not cancelable,
	     // the user cannot dismiss it while a page loads.
	     m_progressDlg = ProgressDialog.show(this, null, "Loading... Please wait!");
	     m_progressDlg.setCancelable(false);
	     m_progressDlg.cancel();
	     	     
	     // These are found by name, so the app must ship a layout and ids with exactly these
	     // names; a missing name gives 0, and the lookups below then fail.
	     int dialog_id = getResources().getIdentifier("picto_event_coupon_activity", "layout", getPackageName());
	     int webview = getResources().getIdentifier("picto_event_coupon_web", "id", getPackageName());
	       
	     View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(dialog_id, null);
	     m_webView = (WebView) layout.findViewById(webview);
	   
	     // 0 is both the default when the extra is absent and the signal to keep the layout's own
	     // background.
	     int background_res = getIntent().getIntExtra("background_res", 0);
		if (background_res != 0)
		{
			int backround_id = getResources().getIdentifier("picto_event_coupon_background_img", "id", getPackageName());
			ImageView imgBackground =  (ImageView) layout.findViewById(backround_id);	
			imgBackground.setBackgroundResource(background_res);	
		}
		
	    createWebview();
	     
	    setContentView(layout);
	    
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
	    // Example: a 1280x720 display gives a 1164x655 window, since 1164.8 and 655.2 are
	    // truncated by the int cast.
	    int width = (int) (display.getWidth() * 0.91f); //Display 사이즈의 91%
	    int height = (int) (display.getHeight() * 0.91f);  //Display 사이즈의 91% 
	    getWindow().setLayout(width, height); 
	    // A transparent window background lets only the inflated layout show inside the 91%
	    // window.
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	 }
	  
	 private void createWebview() { 
	   
	  WebSettings set = m_webView.getSettings(); 
	  // With no cache, each opening fetches the current event page from the server.
	  set.setCacheMode(WebSettings.LOAD_NO_CACHE); 
	  set.setJavaScriptEnabled(true); 
	  set.setBuiltInZoomControls(false);
	  // JavaScript must be enabled above for the page to reach this object as android2.
	  m_webView.addJavascriptInterface(new AndroidBridge(), "android2");
	  
	  m_webView.setHorizontalScrollBarEnabled(false); 
	  m_webView.setVerticalScrollBarEnabled(true); 
	  m_webView.setVerticalScrollbarOverlay(true); 
	  m_webView.setScrollbarFadingEnabled(false); 
	   
	  m_webView.setWebViewClient(new WebViewClient() 
	  { 
		  // Any load error closes the activity, which still reports to the main handler through
		  // onDestroy.
		  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		  { 
			  CouponActivity.this.finish();    
		  } 
	   
		  public boolean shouldOverrideUrlLoading(WebView view, String url) 
		  {
			  	// Each link the page navigates to opens in another app through ACTION_VIEW, and
			  	// returning true keeps the WebView from loading it; the initial loadUrl does not
			  	// come through here.
			  	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			  	startActivity(i);
			    return true;
		  }
	   
		  public void onPageFinished(WebView view, String url) 
		  {
			  m_progressDlg.cancel();
			  super.onPageFinished(view, url); 
		  } 
	   
		  public void onPageStarted(WebView view, String url, Bitmap favicon) 
		  { 
			    // The isShowing check avoids showing the dialog again when several page loads
			    // start in a row.
			    if(m_progressDlg.isShowing() == false) 
			    	m_progressDlg.show();
			    
			    super.onPageStarted(view, url, favicon);     
		  }
	  });
	     
	 m_webView.setWebChromeClient(new WebChromeClient() 
	 { 
		    // Returning true tells the WebView that this handler answers the alert; the page
		    // script waits until the OK button calls confirm, and setCancelable(false) forces that
		    // button to be pressed.
		    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) 
		    { 
		     new AlertDialog.Builder(CouponActivity.this) 
		     .setTitle("Picto Event Coupon") 
		     .setMessage(message) 
		     .setPositiveButton(android.R.string.ok, 
			     new AlertDialog.OnClickListener() 
		         {
			         public void onClick(DialogInterface dialog, int which) 
			         {
			        	 result.confirm(); 
			         } 
		         }) 
		         .setCancelable(false) 
		         .create() 
		         .show(); 
		   
		     return true; 
		    } 
		  
		    // Works like the alert, but Cancel answers the page's confirm() with false through
		    // result.cancel.
		    @Override 
		    public boolean onJsConfirm(WebView view, String url, String message,final JsResult result) 
		    { 
		      new AlertDialog.Builder(CouponActivity.this) 
		      .setTitle("Picto Event Coupon") 
		      .setMessage(message) 
		      .setPositiveButton(android.R.string.ok, 
			      new DialogInterface.OnClickListener() 
		          {   
				       public void onClick(DialogInterface dialog, int which) 
				       { 
				    	   result.confirm(); 
				       } 
		      }) 
		       .setNegativeButton(android.R.string.cancel, 
			        new DialogInterface.OnClickListener() 
		            {   
					     public void onClick(DialogInterface dialog, int which) 
					     { 
					    	 result.cancel(); 
					     } 
		         }) 
		         .setCancelable(false) 
		         .create() 
		         .show(); 
		      
		         return true; 
		    } 
		}); 
	     
		// The id sent here comes from Utils.getPMID_ACCOUNTID, whereas the availability check in
		// Coupon sends Utils.CreatePMID.
		String http_url = "https://coupon-server.example/cp_event/event2.php?appname="+Main.GAME_ID+"&market="+Main.APP_MARKET_TYPE_2+"&apptype="+Main.APP_TYPE+"&lang="+ getResources().getConfiguration().locale.getLanguage()+"&pmid="+ Utils.getPMID_ACCOUNTID();
		Log.d("PICTO_COUPON",	http_url	);	
		
		m_webView.loadUrl(http_url); 
	 } 
	  
	 public void onClickClose(View v) 
	 {
	  finish(); 
	 } 
	  

	 /**
	  * Only the first back-key event finishes the activity; repeats from a held key are ignored.
	  * Returning false lets the system handle every key as well.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 { 
		 Log.d(TAG,"KEY");
		 if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) ) 
		  { 
		    finish(); 
		  } 
		  return false; 
	 } 
	  
	  private class AndroidBridge implements DontProguard 
	  { 
		    /**
		     * Page script calls this; it only sets the field that onDestroy reports.
		     */
		    public void callAndroid(final String arg)
		    {
		    	Log.d(TAG,"callAndroid("+arg+")");
		    	m_coupon_success = 1;
		    } 
	  } 
	  
	  
	     /**
	      * Synchronized on the class and guarded by Coupon's flag, so once one coupon activity
	      * starts, no other starts until onDestroy clears the flag. Coupon calls this from its
	      * background thread with the main activity as context.
	      */
	     public static synchronized void StartActivity(Context context, int res_background_id)
	     {
	    	 	if(Coupon.getRunning() == false)
	    	 	{
	    	 		Coupon.setRunning(true);
	    	
	                Intent i = new Intent(context, CouponActivity.class);
	                i.putExtra("background_res", res_background_id);
	                context.startActivity(i);
	    	 	}
	                
	     }

		@Override 
		protected void onDestroy() 
		{
			Log.d(TAG,"onDestroy");
			
			// The result message goes out before teardown, and Coupon.setRunning(false) comes
			// last, so another lookup can open a new activity only after this one is destroyed.
			Message msg = Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_CLOSE_COUPON.get());
			msg.arg1 = m_coupon_success;
			Main.MAIN_HANDLER.sendMessage(msg);
			
			if(m_webView != null)
			{
				m_webView.destroy();
				m_webView = null;
			}
			// Closes the progress dialog if a page was still loading, so it does not outlive the
			// activity.
			m_progressDlg.dismiss();
				
			 Coupon.setRunning(false);
			 super.onDestroy(); 
	    } 
	  
}
