/*
 * Shows HTML notices from the server one after another in a dialog-sized window. onCreate inflates
 * the layout, loads the saved per-notice cookies and starts a background fetch. The fetch drops
 * notices the user hid for today; if any remain, it posts message 1 to m_handler, which makes the
 * window visible and loads the first notice into the WebView. Each close press stores the checkbox
 * state in that notice's cookie and moves on. After the last notice the cookies are written back,
 * the activity finishes, and onDestroy reports the closing to the static main handler.
 */
package com.belnenex.notice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belnenex.Main;
import com.belnenex.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity 
{
	private final String TAG = "PICTO_NoticeDialog";
	
	/**
	 * Static so StartActivity can set it before the activity exists; onDestroy clears it after
	 * sending the close message.
	 */
	private static Handler m_main_handler;
	private Handler m_handler;
	private WebView m_webView;
	private ImageButton m_btn_close;
	/**
	 * Position in m_notice_html_array of the notice currently in the WebView.
	 */
	private int m_selected_notice_index;
	/**
	 * Notices that passed the once-a-day filter, in server order; filled by the fetch thread.
	 */
	private JSONArray m_notice_html_array;
	/**
	 * When true, notices are shown even if their cookie says they were hidden for today.
	 */
	private boolean m_ignore_once_a_day;
	
	
	/**
	 * Cookies keyed by notice idx, both those loaded from config and those created for newly seen
	 * notices; all are saved together on the final close.
	 */
	private HashMap<String, NoticeWebviewCookie>	m_saved_noticeWebviewCookies;
	
	private ProgressDialog m_progressDlg;
	private CheckBox m_chk_show_once_a_day;
	
	public NoticeActivity()
	{
		m_notice_html_array = new JSONArray();
		m_ignore_once_a_day = false;
		m_saved_noticeWebviewCookies = new HashMap<String, NoticeWebviewCookie>();
		m_progressDlg = null;
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        m_handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						// the fetch can end after onDestroy has released the web view
						if (m_webView == null)
							break;
						NoticeActivity.this.setVisible(true);
						NoticeActivity.this.createWebviewWithNoticeHtml();
						NoticeActivity.this.SelectNoticeWebView(0);
						break;
				}
			}
        
		};
        
        // The dialog is made non-cancellable and then hidden at once, so the WebView callbacks can
        // reuse it without it being on screen yet.
        m_progressDlg = ProgressDialog.show(this, null, "Loading... Please wait!");
		m_progressDlg.setCancelable(false); 
		m_progressDlg.cancel();
        
		// Resources are looked up by name in the running package, so the layout and view ids come
		// from the app that bundles this code.
		int dialog_id 			= this.getResources().getIdentifier("picto_notice_activity_new2", "layout", this.getPackageName());
        int close_btn_id 		= this.getResources().getIdentifier("picto_notice_close_btn", "id", this.getPackageName());
        int show_once_a_day_btn_id = this.getResources().getIdentifier("picto_notice_today_show_chk", "id", this.getPackageName());
        int webview 			= this.getResources().getIdentifier("picto_notice_web1", "id", this.getPackageName());

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(dialog_id, null);
        
		m_btn_close = (ImageButton)layout.findViewById(close_btn_id);
		
		m_chk_show_once_a_day = (CheckBox)layout.findViewById(show_once_a_day_btn_id);
		// Hidden until SelectNoticeWebView finds a notice that allows hiding for today.
		m_chk_show_once_a_day.setVisibility(View.GONE);
	    
		m_webView = (WebView)layout.findViewById(webview);
        
		int res_bottom_bar            = getIntent().getIntExtra("res_bottom_bar", 0);
		m_ignore_once_a_day 			= getIntent().getBooleanExtra("ignore_check_once_a_day", false);
		
		// Zero, the default when the extra is absent, keeps the layout's own bottom bar.
		if( res_bottom_bar != 0 )
		{
			int bottom_bar_imgview 	= getResources().getIdentifier("picto_notice_bottom_bar_imgview", "id", getPackageName());
			ImageView img_bottom_bar = (ImageView)layout.findViewById(bottom_bar_imgview);
			img_bottom_bar.setBackgroundResource(res_bottom_bar);
		}
		
		// Cookies must be loaded before the fetch starts, because the fetch thread reads them to
		// filter notices.
		loadNoticeCookieFromConfigFile();
        loadNoticeHtmlFromServer();
        
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    // The window stays invisible until message 1 arrives; if no notice remains, the activity
	    // finishes without ever being shown.
	    setVisible(false);
	    setContentView(layout);
	    
	    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The window covers 93% of each screen side, cut to whole pixels: a 1080 x 1920 display
		// gives 1004 x 1785.
		int width  = (int) (display.getWidth() * 0.93f);
		int height = (int) (display.getHeight() * 0.93f);
		getWindow().setLayout(width, height);
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void createWebviewWithNoticeHtml()
    {
    	WebSettings set = m_webView.getSettings();
		
		set.setCacheMode(WebSettings.LOAD_NORMAL);
        set.setJavaScriptEnabled(true);
        set.setBuiltInZoomControls(false);
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.setVerticalScrollBarEnabled(false);
        
		m_webView.setWebViewClient(new WebViewClient() 
	    {
	    	
	    	@Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
	    	{
	    		// Any load error closes the whole notice window, not just the current notice.
	    		finish();
	        }
	    	
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    	{
	    		// Links are handed to whatever app handles them, and returning true keeps the
	    		// WebView from loading them itself.
	    		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    		try
	    		{
	    			startActivity(i);
	    		}
	    		catch (ActivityNotFoundException e)	// no app handles the link's scheme
	    		{
	    			e.printStackTrace();
	    		}
	    		return true;
	        }
	    	
	    	@Override
	    	public void onPageFinished(WebView view, String url) 
	    	{
	    		NoticeActivity.this.m_progressDlg.cancel();
	    		super.onPageFinished(view, url);
	    	}
	    	
	    	@Override
	    	public void onPageStarted(WebView view, String url, Bitmap favicon) 
	    	{
	    		// Shown only if not already up, so several page starts in a row do not stack show
	    		// calls.
	    		if (!NoticeActivity.this.m_progressDlg.isShowing())
	    		{
	    			NoticeActivity.this.m_progressDlg.show();
	    		}
	    		
	    		super.onPageStarted(view, url, favicon);
	    	}
	    	
	    });
    }

    private void loadNoticeHtmlFromServer()
    {
    	final String http_url = "https://notice-host.example/frontpop/banner_v2.php?bannertype=1&market=" + Main.APP_MARKET_TYPE_2 + "&appname=" + Main.GAME_ID + "&apptype=" + Main.APP_TYPE + "&lang=" + getResources().getConfiguration().locale.getLanguage() + "&pmid=" + Utils.CreatePMID(this);
		
    	new Thread(new Runnable()
        {
            public void run()
            {
            	// Runs off the UI thread; a null reply leaves the list empty, which closes the
            	// activity.
            	String http_result = Utils.openHttpUrl(http_url, "UTF-8");
				if( http_result != null )
				{
					try 
					{
						JSONObject json = new JSONObject(http_result);
						// The reply must be an object with a banner array; each element needs idx
						// and hash, and SelectNoticeWebView later reads html and disptoday.
						JSONArray json_arr 				= json.getJSONArray("banner");
						for (int i = 0; i < json_arr.length(); i++)
						{
							JSONObject c = json_arr.getJSONObject(i);
							Log.d(TAG, c.toString());
							
							NoticeWebviewCookie cookie = m_saved_noticeWebviewCookies.get(c.get("idx"));
							if( cookie != null ) //쿠키 관리 목록에서 조회 되면
							{
								Log.d(TAG, "cookie.getHASH() " + cookie.getHASH());
								// A notice is skipped only when the user ticked hide-for-today on
								// this same content (same hash), the caller did not override, and
								// the cookie was updated today. For example, once the server
								// changes a notice's hash, it shows again even if it was hidden
								// earlier that day.
								if( cookie.getHASH().equals(c.get("hash")) && m_ignore_once_a_day == false   //해시 값이 같으면
									&& cookie.isShowOnceAday() == true  																											   // 하루에 한번 보이기 세팅을 했고
									&& cookie.isCookieTimeOut() == false) 																										   // 해당일과 같으면 보지 않음
								{
									Log.d(TAG, "cookie.isCookieTimeOut() + " + cookie.isCookieTimeOut());
									continue;
								}
							}
							else
							{
								// The first time a notice is seen it gets a cookie with hiding
								// off, so onClickClose can update it later.
								m_saved_noticeWebviewCookies.put(c.getString("idx"), new NoticeWebviewCookie(c.getString("idx"), c.getString("hash")));
							}
							
							Log.d(TAG, "m_notice_html_array.put " + c.toString());
							m_notice_html_array.put(c);
						}
					} 
					catch (JSONException e) 
					{
						// A malformed reply keeps whatever notices were added before the error.
						e.printStackTrace();
					}
				}
				
				Log.d(TAG, m_notice_html_array.toString());
				
				// With no notices left the activity closes unseen; otherwise the UI work is posted
				// to m_handler, which runs on the main thread where onCreate created it.
				if( m_notice_html_array.length() == 0 )
				{
					finish();
				}
				else
				{
					Message msg = Message.obtain(m_handler, 1);
					m_handler.sendMessage(msg);
				}
            }

         }).start();
    }
    
    private void loadNoticeCookieFromConfigFile()
    {
    	// The config holds the JSON array written by saveNoticeCookieToConfigFile. A null config
    	// means no cookies, and a parse error keeps the cookies read before it.
    	String notice_config = Utils.GetConfig(this, Utils.CONFIG_KEY_TYPE.NOTICE_INFO);
		try 
		{
			if( notice_config != null )
			{
				JSONArray json_arr = new JSONArray(notice_config);
		    	for( int i = 0; i < json_arr.length(); ++i )
		    	{
		    		NoticeWebviewCookie cookie = new NoticeWebviewCookie(json_arr.getJSONObject(i));
		    		m_saved_noticeWebviewCookies.put(cookie.getIDX(), cookie);
		    	}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
    
    private void saveNoticeCookieToConfigFile()
    {
    	// Writes every cookie in the map, including ones for notices the server no longer sends,
    	// as one JSON array under NOTICE_INFO.
    	JSONArray save_json_arr = new JSONArray();
    	Iterator< Map.Entry<String, NoticeWebviewCookie> > iter = m_saved_noticeWebviewCookies.entrySet().iterator();
    	
    	while( iter.hasNext() )
    	{
    		Map.Entry<String, NoticeWebviewCookie> entry = iter.next();
    		NoticeWebviewCookie value = entry.getValue();
    		save_json_arr.put(value.toJSONObject());
    	}
    	
    	Log.d(TAG, "save Notice cookie = " + save_json_arr.toString());
		Utils.SetConfig(this, Utils.CONFIG_KEY_TYPE.NOTICE_INFO, save_json_arr.toString());
    }
    
    
    private void SelectNoticeWebView(int index)
    {
    	try 
    	{
    		JSONObject c = m_notice_html_array.getJSONObject(index);
			// The base URL lets relative links and images in the notice HTML resolve against the
			// notice host.
			m_webView.loadDataWithBaseURL("https://notice-host.example/frontpop/", c.getString("html"), "text/html", "UTF-8", null);
			
			// Only notices with disptoday Y offer the hide-for-today checkbox; it starts ticked
			// when the matching cookie still hides this content today.
			if( c.getString("disptoday").equals("Y"))
			{
				m_chk_show_once_a_day.setVisibility(View.VISIBLE);
				NoticeWebviewCookie cookie = m_saved_noticeWebviewCookies.get(c.get("idx"));
				if( cookie != null  && cookie.getHASH().equals(c.get("hash")) && cookie.isShowOnceAday() )
				{
					m_chk_show_once_a_day.setChecked(!cookie.isCookieTimeOut());
				}
			}
			else
			{
				m_chk_show_once_a_day.setVisibility(View.GONE);
				// Unticking matters because onClickClose writes the box state into the cookie, so
				// these notices store hiding off.
				m_chk_show_once_a_day.setChecked(false);
			}
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    	
    	// Set even if loading failed, so closing and navigation still move past this index.
    	m_selected_notice_index = index;
    }
    
    private void NextNoticeWebView()
    {
    	// Does nothing on the last notice; onClickClose handles that case by finishing instead.
    	if( m_selected_notice_index +1 < m_notice_html_array.length())
    	{
    		SelectNoticeWebView(m_selected_notice_index + 1);
    	}
    }
    
    private void PrevNoticeWebView()
    {
    	if( m_selected_notice_index -1 >= 0 )
    	{
    		SelectNoticeWebView(m_selected_notice_index - 1);
    	}
    }
    
	/**
	 * Records the checkbox for the current notice, then advances or, on the last notice, saves all
	 * cookies and finishes. With 3 notices, the press at index 2 hits 2 + 1 == 3 and closes.
	 */
	public void onClickClose(View v)
	{
		try 
    	{
			JSONObject json = m_notice_html_array.getJSONObject(m_selected_notice_index);
			String idx = json.getString("idx");
			String hash = json.getString("hash");
			
			// Each kept notice has a cookie from the fetch; if this lookup or update fails, the
			// error is logged and the close still goes ahead.
			m_saved_noticeWebviewCookies.get(idx).updateShowOnceADay(hash, m_chk_show_once_a_day.isChecked());
		} 
    	catch (Exception e) {
			e.printStackTrace();
		}
		if( m_selected_notice_index + 1 == m_notice_html_array.length() )
		{
			saveNoticeCookieToConfigFile();
			finish();
		}
		else
		{
			NextNoticeWebView();
		}
		
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "KEY");
		// The first back press acts like the close button; key repeats are ignored so holding the
		// key does not skip several notices.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			m_btn_close.performClick();
		}
		return false;
	}
 
	/**
	 * Stores the handler, then opens the activity when is_show is set. Otherwise it sends
	 * ON_CLOSE_NOTICE_WINDOW right away, so the caller carries on as if the window had closed.
	 */
	public static void StartActivity(final Context context, Handler handler, int res_bottom_bar, boolean is_show, boolean ignore_check_once_a_day)
	{
		m_main_handler = handler;
		if( is_show )
		{
			Intent i = new Intent(context, NoticeActivity.class);
			i.putExtra("res_bottom_bar", res_bottom_bar);
			i.putExtra("ignore_check_once_a_day", ignore_check_once_a_day);
			context.startActivity(i);
		}
		else
		{
			Message msg = Message.obtain(m_main_handler, Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW.get());
			m_main_handler.sendMessage(msg);
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		
		// Clearing the static handler means the close message goes out once per StartActivity
		// call.
		if( m_main_handler != null )
		{
			Message msg = Message.obtain(m_main_handler, Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW.get());
			m_main_handler.sendMessage(msg);
			m_main_handler = null;
		}
	
		if ( m_webView != null )
		{
			// Nulling the WebView is what message 1 checks before using it.
			m_webView.destroy();
			m_webView = null;
		}
		m_progressDlg.dismiss();
		super.onDestroy();
	}
}
