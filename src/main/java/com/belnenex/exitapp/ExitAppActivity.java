/*
 * Shows a full-window popup for leaving the app, with an exit button, a go-to-web button and a
 * WebView showing a banner image. onCreate inflates the layout by resource name and applies the
 * colors and backgrounds passed as intent extras. It then sets up the WebView and starts a worker
 * thread that asks a server for the banner's image and link. Closing by the exit button, the back
 * key or onClickCancelExit posts a message to the main handler with a CLOSE_TYPE code in arg1.
 * StartActivity sets ExitApp.is_runing and onDestroy clears it, so ExitApp.Show skips requests
 * while a popup is open.
 */
package com.belnenex.exitapp;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.belnenex.Main;
import com.belnenex.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExitAppActivity extends Activity
{

	private Handler m_main_handler;
	private TextView m_btn_exit,m_btn_gotoweb,m_txt_title;
	private WebView m_webView;
	private String m_link_url;

	private final String TAG = "PICTO_EXIT";
	private ProgressDialog m_progressDlg = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		m_main_handler = Main.MAIN_HANDLER;

		// The dialog is built here and hidden at once so the WebViewClient can show it again when
		// a page starts and cancel it when the page finishes; onDestroy dismisses it.
		m_progressDlg = ProgressDialog.show(this, null, "Loading... Please wait!");
		m_progressDlg.setCancelable(false);
		m_progressDlg.cancel();
		

		// 팝업 창을 생성하고 버튼을 획득	
		int dialog_id = getResources().getIdentifier("picto_exitapp_activity","layout", getPackageName());
		// Views are looked up by resource name at runtime, so the host app's layout must define
		// these names for the lookups to resolve.
		int exit_btn_id = getResources().getIdentifier("picto_exitapp_ok_btn","id", getPackageName());
		int gotoweb_btn_id = getResources().getIdentifier("picto_exitapp_gotoweb_btn","id", getPackageName());
		int title_txt_id = getResources().getIdentifier("picto_exitapp_exit_title","id", getPackageName());
		int webview = getResources().getIdentifier("picto_exitapp_web","id", getPackageName());

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View	layout = inflater.inflate(dialog_id, null);
		
		m_webView = (WebView) layout.findViewById(webview);
		m_btn_exit = (TextView)layout.findViewById(exit_btn_id);
		m_btn_exit.setOnClickListener(new View.OnClickListener()
		{
			// [종료하기]
			@Override
			public void onClick(View v)
			{
				// Reports EXIT (arg1 1) to the main handler, then closes the popup.
				sendMessageToMainHandler(CLOSE_TYPE.EXIT);
				finish();
			}	
		});  
		m_btn_gotoweb = (TextView)layout.findViewById(gotoweb_btn_id);
		m_btn_gotoweb.setOnClickListener(new View.OnClickListener()
		{
			// [앱 보기]클릭
			@Override
			public void onClick(View v)
			{
				// m_link_url stays null until the server reply is parsed, and after a failed
				// request, so the button does nothing in those cases.
				if (m_link_url != null)
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(m_link_url));
					Main.GetMainActivity().startActivity(i);
				}
			}	
		}); 
		m_txt_title= (TextView)layout.findViewById(title_txt_id);	
		
		// An extra that was not passed reads as 0, which keeps the layout's own colors; a color
		// value of 0 therefore cannot be applied.
		int text_color = getIntent().getIntExtra("text_color", 0);
		if (text_color != 0)
		{
			m_btn_exit.setTextColor(text_color);
			m_btn_gotoweb.setTextColor(text_color);
			m_txt_title.setTextColor(text_color);		
		}
		
		int res_background = getIntent().getIntExtra("res_background", 0);
		if (res_background != 0)
		{
			int id = getResources().getIdentifier("picto_exit_bottom_bar_imgview","id",getPackageName());
			ImageView img = (ImageView)layout.findViewById(id);
			img.setBackgroundResource(res_background);
		}
		
		// The one drawable becomes the background of both buttons.
		int res_btn = getIntent().getIntExtra("res_btn", 0);
		if (res_btn != 0)
		{
			int id = getResources().getIdentifier("picto_exitapp_gotoweb_btn","id", getPackageName());
			TextView btn = (TextView)layout.findViewById(id);
			btn.setBackgroundResource(res_btn);	
			
			id = getResources().getIdentifier("picto_exitapp_ok_btn","id", getPackageName());
			btn = (TextView)layout.findViewById(id);
			btn.setBackgroundResource(res_btn);
		}
		
		// 배경 투명으로....
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 웹뷰 준비
		createWebview();
		// 서버로 부터 데이터 수신
		loadHttpUrlFromServer();

		setContentView(layout);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// The window takes 91% of each display dimension, cut toward zero: a 1080x1920 display
		// gives 982x1747.
		int dlgHeight = (int)(display.getHeight() * 0.91f);
		int dlgWidth = (int)(display.getWidth() * 0.91f);
		getWindow().setLayout(dlgWidth, dlgHeight);		
	}
	
	// 서버로 부터 데이터 수신
	private void loadHttpUrlFromServer()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// The request names the market, game id, app type and device language; the reply
				// is read as JSON with a banner array.
				String http_url = "http://ads.example/frontpop/banner_v2.php?bannertype=2&market=" + Main.APP_MARKET_TYPE_2 + "&appname="
						+ Main.GAME_ID	+ "&apptype=" + Main.APP_TYPE + "&lang=" + getResources().getConfiguration().locale.getLanguage();

				// Cleared before the request so an old link is not opened while the new reply is
				// pending; it is written on this worker thread and read by the go-to-web click
				// listener.
				m_link_url = null;
				String http_result = Utils.openHttpUrl(http_url,"UTF-8");

				if (http_result != null) 
				{
					try
					{
						JSONObject json = new JSONObject(http_result);
						JSONArray json_array = json.getJSONArray("banner");

						// Only the first banner entry is used; an empty array or a missing key
						// throws, is caught below, and leaves the link null and the WebView blank.
						m_link_url = json_array.getJSONObject(0).getString("link_url");
						final String img_url = json_array.getJSONObject(0).getString("img_url");
						Log.d(TAG, "img_url = " + img_url);
						
						runOnUiThread(new Runnable()
						{
							public void run()
							{
								// WebView calls are posted to the UI thread; the null check skips
								// the load once onDestroy has cleared the view.
								if (m_webView != null) m_webView.loadUrl(img_url);
							}
						});	
							 				
					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	// 웹뷰 준비
	private void createWebview()
	{
		WebSettings set = m_webView.getSettings();

		// Caching is off, so each banner load goes to the network.
		set.setCacheMode(WebSettings.LOAD_NO_CACHE);

		//웹뷰에서 자바 스크립트실행 가능
		set.setJavaScriptEnabled(true);

		//줌 설정 여부
		set.setBuiltInZoomControls(false);

		//스크롤 감춤
		m_webView.setHorizontalScrollBarEnabled(false);
		m_webView.setVerticalScrollBarEnabled(false);

		m_webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				// Any load error closes the popup.
				ExitAppActivity.this.finish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every navigation from the banner page is handed to an external ACTION_VIEW
				// handler; returning true keeps the WebView on the current page.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				m_progressDlg.cancel();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Shows the dialog created in onCreate again for each page load; onPageFinished
				// cancels it.
				if (m_progressDlg.isShowing() == false)	m_progressDlg.show();
				super.onPageStarted(view, url, favicon);
			}
		});
	}
	
	
	// 닫기 클릭 
	public void onClickCancelExit(View v)
	{
		// Reports CANCEL (arg1 2) and closes; the back key calls this with a null view.
		sendMessageToMainHandler(CLOSE_TYPE.CANCEL);
		finish();
	}
	
	// 백키로 닫기
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Log.d(TAG, "KEY");
		
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Only the first down event of a held back key closes the popup, not its repeats;
			// false is returned for every key, marking it unhandled.
			if(event.getRepeatCount() == 0)
			{
				onClickCancelExit(null);	
			}
		}
		return false;
	}
	
	public static void StartActivity(Context context,int res_background,int res_btn,int text_color)
	{
		// Set before starting so ExitApp.Show ignores further calls until onDestroy clears it.
		ExitApp.is_runing = true;
		Intent i = new Intent(context, ExitAppActivity.class);
		i.putExtra("res_background", res_background);
		i.putExtra("res_btn", res_btn);
		i.putExtra("text_color", text_color);
		context.startActivity(i);	
	}
	
	private void sendMessageToMainHandler(CLOSE_TYPE close_type)
	{
		// what identifies the close event; arg1 carries the CLOSE_TYPE code.
		Message msg = Message.obtain(m_main_handler, Utils.HANDLER_MSG.ON_CLOSE_EXIT_APP_WINDOW.get());
		msg.arg1 = close_type.get();
		m_main_handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		
		m_main_handler = null;	
		if (m_webView != null)
		{
			// Destroying the WebView and nulling the field makes a banner load still queued on the
			// UI thread skip it.
			m_webView.destroy();
			m_webView = null;
		}
		m_progressDlg.dismiss();
		
		// Clearing the flag lets ExitApp.Show open the popup again.
		ExitApp.is_runing = false;
		super.onDestroy();
	}
	
	/**
	 * Numeric codes sent in msg.arg1: EXIT is 1, CANCEL is 2.
	 */
	public enum CLOSE_TYPE
	{
		EXIT(1),
		CANCEL(2);
		
		private int m_value;
		private CLOSE_TYPE(int value)
		{
			this.m_value = value;
		}
		
		public int get()
		{
			return m_value;
		}
		
	}

}
