/*
 * Shows a full-window terms-of-use page in which a WebView loads the given URL, and an OK button
 * closes the screen and posts ON_CLOSE_GENERAL_TERMSOFUSE to Main.MAIN_HANDLER. StartActivity
 * packs the URL, the checkbox flag and the title into Intent extras, and onCreate reads them back.
 * With the checkbox layout the OK button sends arg1 1 only when the box is ticked; without it the
 * button sends arg1 0. Layout, view and drawable IDs are looked up by name at run time, so those
 * resource names must exist in the host package.
 */
package com.belnenex.general_termsofuse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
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
import android.widget.TextView;

import com.belnenex.Main;
import com.belnenex.Utils;

public class GeneralTermsOfUseDialog extends Activity {
    
	private String	TAG						=	"GeneralTermsOfUseDialog";
	
	private String			m_termsOfUseHtmlData	=	null;

	private WebView			m_webView_termsofuse	=	null;
	private CheckBox		m_chk_termofuse			=	null;
	private TextView		m_txt_title				=	null;
	private View			m_btn_ok_termsofuse		=	null;
	
	private	String			m_strUrl				=	null;		
	/**
	 * Chooses between the two layouts and decides whether the OK button reports the checkbox
	 * state.
	 */
	private boolean			m_bHaveChkBox;
	
	private static String ENCODING_TYPE = "UTF-8";

	
	/**
	 * The extra keys here must match the ones onCreate reads; a null str_title leaves the layout's
	 * own title text in place.
	 */
	public static void StartActivity(Context context, String str_url, boolean have_chkbox, String str_title)
	{
		Intent i = new Intent(context, GeneralTermsOfUseDialog.class);
		i.putExtra("termsofuse_url", str_url);
		i.putExtra("have_chkbox", have_chkbox);
		i.putExtra("termsofuse_title", str_title);
		context.startActivity(i);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Without a network the alert is shown and onCreate returns before any view is set up, so
        // on this path no OK button is wired and no close message is sent from this screen.
        if(Utils.isNetworkAvailable() == false)
		{
        	Utils.AlertNetworkErrShow(this);
			return;
		}
        
        {
        	// Url을 취득한다.
        	m_strUrl 		= getIntent().getStringExtra("termsofuse_url");
        	m_bHaveChkBox	= getIntent().getBooleanExtra("have_chkbox", true);
        	
        	// http나 https로 시작하지 않는것은 아래와 같이 처리 한다.
            if(m_strUrl.startsWith("http") == false && m_strUrl.startsWith("https") == false)
            	m_strUrl = "http://" + m_strUrl;
        }
        
        Log.d(TAG, "onCreate() m_strUrl = " + m_strUrl);
        
        if(Main.IS_TOP_STATUS_BAR_SHOW == false)
        {
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        int layID	=	0;
        int checkID	=	0;
        
        // Only the checkbox layout locks the screen to portrait; checkID stays 0 otherwise, and
        // the checkbox lookup further down is skipped.
        if(m_bHaveChkBox)
        {
        	layID	=	getResources().getIdentifier("picto_general_termsofuse_dialog", "layout", getPackageName());
        	checkID	=	getResources().getIdentifier("picto_general_termsofuse_agreement_chk", "id", getPackageName());
        	
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }        
        else
        {
        	layID	=	getResources().getIdentifier("picto_general_termsofuse_dialog_2", "layout", getPackageName());
        }
        
        int idWeb			= getResources().getIdentifier("picto_general_termsofuse_web", "id", getPackageName());
        int idbtn			= getResources().getIdentifier("picto_general_termsofuse_ok_btn", "id", getPackageName());

        LayoutInflater factory	= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        
        // Inflated without a parent, so the LayoutParams passed to addContentView decide its size.
        View dlgview = factory.inflate(layID, null);
        
        addContentView(dlgview, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT) );        
        
	    // background를 transparent 시킨다.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		
		String strtitle = getIntent().getStringExtra("termsofuse_title");		
		if(strtitle != null)
		{
			Log.d(TAG, "termsofuse_title = " + strtitle);			
			int id = getResources().getIdentifier("picto_general_termsofuse_title", "id", getPackageName());			
			m_txt_title = (TextView)dlgview.findViewById(id);
			m_txt_title.setText(strtitle);
		}
		
		m_webView_termsofuse	=	(WebView)dlgview.findViewById(idWeb);
        
        // Every link tapped in the page loads in this same WebView instead of an outside browser;
        // returning true marks the navigation as handled here.
        m_webView_termsofuse.setWebViewClient(new WebViewClient() 
        {
    		@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) 
        	{
            	Log.d(TAG, "shouldOverrideUrlLoading url = " + url);
            	
        		view.loadUrl(url);
        		return true;
        	}            	
        });
		
        settingWebview(m_webView_termsofuse);
        
        // The thread does no network work itself; it only posts loadUrl back to the UI thread,
        // where the WebView has to be used.
        Thread t_req_term_of_use = new Thread()
		{
			public void run()
			{
				Log.d(TAG, "m_strUrl = " + m_strUrl);
				
				runOnUiThread(new Runnable() 
				{
		             public void run() 
		             {		                 
		            	 if(m_webView_termsofuse != null)
		            		 m_webView_termsofuse.loadUrl(m_strUrl);
		             }
		         });
			}
		};
		t_req_term_of_use.start();
        
        if(m_bHaveChkBox)
        	m_chk_termofuse			= (CheckBox)dlgview.findViewById(checkID);
        
        m_btn_ok_termsofuse		= dlgview.findViewById(idbtn);
        
        m_btn_ok_termsofuse.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) 
			{
				// arg1 is 1 only with the checkbox layout and a ticked box, and arg2 is always 0
				// from this button; finish() runs after the message is queued.
				if(m_bHaveChkBox)
				{
					if(m_chk_termofuse.isChecked())
					{
						sendMessageOnCloseTermsOfUse(1, 0);
					}
					else 
					{
						sendMessageOnCloseTermsOfUse(0, 0);
					}
				}
				else
				{
					sendMessageOnCloseTermsOfUse(0, 0);
				}
				
				finish();			
			}        	
        });        
        
        setContentView(dlgview);
    }    
    
    /**
     * Carries the two flags in arg1 and arg2; when Main.MAIN_HANDLER is null it only logs, so the
     * close goes unreported.
     */
    public static void sendMessageOnCloseTermsOfUse(int approve_termsofuse, int register_success)
    {
    	if(Main.MAIN_HANDLER != null)
    	{
    		Message msg	=	Message.obtain(Main.MAIN_HANDLER, Utils.HANDLER_MSG.ON_CLOSE_GENERAL_TERMSOFUSE.get());
    		msg.arg1	=	approve_termsofuse;
    		msg.arg2	=	register_success;
    		
    		Main.MAIN_HANDLER.sendMessage(msg);
    	}
    	else
    	{
    		Log.d("picto", "Main.MAIN_HANDLER is null!!!!");
    	}
    }
     
    
    private void settingWebview(WebView webview)
    {
    	final WebSettings webSettings = webview.getSettings();
    	// LOAD_DEFAULT uses cached content while it is valid and the network otherwise.
    	webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    	
    	webSettings.setBuiltInZoomControls(false);              // 안드로이드 내장 줌 기능 제거
    	
    	// SCALE
    	webSettings.setUseWideViewPort(true);
    	
    	webview.setHorizontalScrollBarEnabled(false);         	// 가로 스크롤 바 없애기
        webview.setVerticalScrollBarEnabled(false);           	// 세로 스크롤 바 없애기
        webview.setBackgroundColor(Color.WHITE);               	// 배경색상 흰색
    }
    
    /**
     * Swaps the OK button background between two drawables by checkbox state; it reads
     * m_chk_termofuse, so it only works with the checkbox layout.
     */
    public void onCheckTermsOfUse(View v)
    {
    	if(m_chk_termofuse.isChecked())
    	{
    		int imgResID	=	getResources().getIdentifier("picto_custom_hbutton", "drawable", getPackageName());    		
    		m_btn_ok_termsofuse.setBackgroundResource(imgResID);    		
    	}
    	else
    	{
    		int imgResID = getResources().getIdentifier("picto_custom_button", "drawable", getPackageName());    		
    		m_btn_ok_termsofuse.setBackgroundResource(imgResID);    		
    	}
    }
    
    /**
     * Because super.onKeyDown is skipped, the Activity's default key handling does not run, which
     * keeps back from closing the screen and leaves the OK button as the way out.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// 백버튼을 이 창에서는 사용하지 못하도록 한다
    	return false;
    }
    
}
