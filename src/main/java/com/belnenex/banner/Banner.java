/*
 * Shows a cross-promotion banner in a sliding Panel laid over the main activity's content.
 * Initialize must run first. It builds portrait and landscape request URLs from the display size,
 * locale and IDs, inflates a top or bottom layout, and wires up the close button and a WebView.
 * LoadBannerImage then fetches the banner for one orientation on a background thread and posts the
 * decoded HTML and its size back to the UI thread. Visibility and both loading paths rely on the
 * views stored by Initialize.
 */
package com.belnenex.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.belnenex.Main;
import com.belnenex.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Banner {
	static private String TAG = "BANNER";

	public enum BANNER_POSITION_TYPE {
		TOP,
		BOTTOM
	}

	public enum BANNER_ORIENTATION_TYPE {
		/**
		 * The numeric value is sent as the flag query parameter: PORTRAIT sends 1 and LANDSCAPE
		 * sends 2.
		 */
		PORTRAIT(1), LANDSCAPE(2);
		BANNER_ORIENTATION_TYPE(int val) {
			m_value = val;
		}
		public int get(){
			return m_value;
		}
		private int m_value;
	}
	

	
	/**
	 * Both request URLs are built once in Initialize from the same display metrics. They therefore
	 * carry the width and height of whichever orientation was current at that moment.
	 */
	private String m_bannerURL_PORTRAIT;
	private String m_bannerURL_LANDSCAPE;
	private Panel m_panel;
	private View m_bannerBorderImg;
	private View m_panelHandleBtn;
	private ImageButton m_pannelCloseButton;
	private WebView m_webView;
	
	public void Initialize(BANNER_POSITION_TYPE banner_position_type, Utils.BANNER_MARKET_TYPE market_type, int cpcode, int gameid)
	{
		// getdisplay parameter
		DisplayMetrics dm = new DisplayMetrics();
		final Activity activity = Main.GetMainActivity();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// get language
		String strLanguage = activity.getResources().getConfiguration().locale.getLanguage();

		// create banner url
		m_bannerURL_PORTRAIT = this.generateBannerURL(activity, market_type, cpcode, gameid, dm.widthPixels, dm.heightPixels, strLanguage, BANNER_ORIENTATION_TYPE.PORTRAIT);
		m_bannerURL_LANDSCAPE = this.generateBannerURL(activity, market_type, cpcode, gameid, dm.widthPixels, dm.heightPixels, strLanguage, BANNER_ORIENTATION_TYPE.LANDSCAPE);
		
		// log the banner url
		Log.d(TAG, "Portrait " + m_bannerURL_PORTRAIT);
		Log.d(TAG, "Landscape " + m_bannerURL_LANDSCAPE);
		
		// create view 
		String banner_layout = "";
		// Any value other than TOP, null included, selects the bottom layout.
		if ( banner_position_type == BANNER_POSITION_TYPE.TOP )
		{
			banner_layout = "picto_banner_topdown";
		}
		else
		{
			banner_layout = "picto_banner_downtop";
		}
		// get resource id
		int banner_topdown = activity.getResources().getIdentifier(banner_layout, "layout", activity.getPackageName());
		// These ids, like the layout above, are resolved by name at runtime. A name missing from
		// the package yields 0, and the inflate, casts and calls on the looked-up views below then
		// fail.
		int topPanel = activity.getResources().getIdentifier("picto_banner_topPanel", "id", activity.getPackageName());
		int bannerBorderImg = activity.getResources().getIdentifier("picto_banner_borderImg", "id", activity.getPackageName());
		int panelHandle = activity.getResources().getIdentifier("picto_banner_panelHandle", "id", activity.getPackageName());
		int pannelClose = activity.getResources().getIdentifier("picto_banner_pannelClose", "id", activity.getPackageName());
		int webview = activity.getResources().getIdentifier("picto_banner_webview", "id", activity.getPackageName());

		
		// The inflated layout is added on top of the activity's existing content and fills the
		// window. The banner therefore overlays the current screen rather than replacing it.
		View layout = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(banner_topdown, null);
		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		m_panel = (Panel) activity.findViewById(topPanel); 
		// This call runs only after addContentView, because findViewById cannot see the panel
		// before that. It reorders the panel's handle and content to match the chosen edge.
		m_panel.setBannerPosition( banner_position_type == BANNER_POSITION_TYPE.TOP );
		m_bannerBorderImg = activity.findViewById(bannerBorderImg);
		m_panelHandleBtn = activity.findViewById(panelHandle);
		m_pannelCloseButton = (ImageButton)activity.findViewById(pannelClose);
		// Closing only hides the content through Panel.setOpen. The handle stays visible, so the
		// user can open the panel again.
		m_pannelCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_panel.setOpen(false);
			}
		});
		m_webView = (WebView)activity.findViewById(webview);
		m_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setBuiltInZoomControls(false);
		m_webView.getSettings().setSupportZoom(false);
		m_webView.setInitialScale(100);
		m_webView.getSettings().setLoadWithOverviewMode(true);
		m_webView.setWebViewClient(new WebViewClient() {
			
			// On a load error, the views are sized to 480 by 90 and the bundled default banner
			// HTML is shown instead. The raw resource folder is used as the base URL, so relative
			// references inside that HTML resolve there.
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl)
			{
				// fall back to the bundled default banner
				resizeBannerImage(480, 90);
				int raw_html = activity.getResources().getIdentifier("picto_banner_default_kr", "raw", activity.getPackageName());
				m_webView.loadDataWithBaseURL("file:///android_res/raw/",
						Utils.readTextFromResource(activity, raw_html),
						"text/html", "UTF-8", null);
				Log.d(TAG, description);
			}

			// Every link the page navigates to is handed to an external viewer via ACTION_VIEW.
			// Returning true keeps the WebView itself from loading it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
				activity.startActivity(i);
				return true;
			}
			
			// The panel opens after every finished page load, including the default banner loaded
			// after an error.
			public void onPageFinished(WebView view, String url) {
				m_panel.setOpen(true);
			}
		});
	}
	
	private String generateBannerURL(Activity parentActivity, Utils.BANNER_MARKET_TYPE market_type, int cpcode, int gameid, int dwidth, int dheight, String strLanguage, BANNER_ORIENTATION_TYPE banner_orentation_type)
	{
		// Values are concatenated in this fixed order, with uid taken from Utils.CreatePMID. For
		// example, a market value of 1, cpcode 10, language ko, gameid 5, portrait on a 720x1280
		// display gives ?svrch=1&cpcode=10&lang=ko&gameid=5&uid=…&flag=1&dwidth=720&dheight=1280.
		return "https://ads.example/cross/banner.php"
		+ "?svrch=" + Integer.toString(market_type.get())
		+ "&cpcode=" + Integer.toString(cpcode)
		+ "&lang=" + strLanguage
		+ "&gameid=" + Integer.toString(gameid)
		+ "&uid=" + Utils.CreatePMID(parentActivity)
		+ "&flag=" + Integer.toString(banner_orentation_type.get())
		+ "&dwidth=" + Integer.toString(dwidth)
		+ "&dheight=" + Integer.toString(dheight);
	}
	
	/**
	 * Applies one size to the border image, the WebView and the panel's content view, but sets
	 * only the width on the panel itself. Both callers reach it on the UI thread, which is
	 * required for changing view layout params.
	 */
	private void resizeBannerImage(int width, int height)
	{
		Log.d(TAG, "banner width " + Integer.toString(width) + " height " + Integer.toString(height));
		m_panel.getLayoutParams().width = width;
		
		m_bannerBorderImg.getLayoutParams().width  = width;
		m_bannerBorderImg.getLayoutParams().height = height;
		
		m_webView.getLayoutParams().width  = width;
		m_webView.getLayoutParams().height = height;

		m_panel.mContent.getLayoutParams().width  = width;
		m_panel.mContent.getLayoutParams().height = height;
		
	}
	
	/**
	 * Must be called after Initialize, which sets the URLs and views used here.
	 */
	public void LoadBannerImage(final BANNER_ORIENTATION_TYPE banner_orientation_type)
	{
		final Activity activity = Main.GetMainActivity();
		// download the banner html, and show it in the web view on the UI thread
		(new Thread(new Runnable() {
			public void run() {
				// hide the panel
				activity.runOnUiThread(new Runnable() {
					public void run() {
						m_panel.setOpen(false);
					}
				});
				
				boolean isConnectedBannerURL = false;
				
				try{
					// create connection
					URL url = new URL(banner_orientation_type == BANNER_ORIENTATION_TYPE.PORTRAIT ? m_bannerURL_PORTRAIT : m_bannerURL_LANDSCAPE);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						
					if( conn!= null ){ 
						// The 10 second limit applies to connecting only; no read timeout is set
						// here.
						conn.setConnectTimeout(10000);
						conn.setUseCaches(true);
							
						// Any status other than 200 skips parsing and leaves isConnectedBannerURL
						// false, which triggers the error load below.
						if( conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							// read the json response from connection
							StringBuilder jsonHtml = new StringBuilder();
							BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8")); 
							// Lines are joined without separators, which does no harm to the JSON
							// body parsed next.
							for ( ; ; ) 
							{ 
								String line = br.readLine(); 
								if( line == null ) break; 

								jsonHtml.append(line); 
							} 
							br.close(); 
							// The response must be a JSON object with a Base64 "src" holding the
							// banner HTML, plus integer "dwidth" and "dheight" giving its size. A
							// missing key or bad Base64 throws and falls through to the catch.
							JSONObject json = new JSONObject(jsonHtml.toString()); 
							final String decoded = new String(Base64.decode(json.getString("src"), Base64.DEFAULT));
							Log.d(TAG, "decoded html " + decoded);
							final int width = json.getInt("dwidth"), height = json.getInt("dheight");
							activity.runOnUiThread(new Runnable() {
								public void run() {
									m_webView.loadDataWithBaseURL(null,
											decoded,
											"text/html", "UTF-8", null);
									resizeBannerImage(width, height);
								}
							});
							// Set only after the response has been fully parsed, so an exception
							// anywhere above leaves it false.
							isConnectedBannerURL = true;
						}
						conn.disconnect();
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
				if ( isConnectedBannerURL == false )
				{
					activity.runOnUiThread(new Runnable() {
						public void run() {
							m_webView.loadUrl("picto://error");
						}
					});
				}
			}
		})).start();
		
	}
	
	
	/**
	 * GONE rather than INVISIBLE, so the hidden panel takes up no layout space.
	 */
	public void Visibility(boolean visibility)
	{
		m_panel.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}
	

	
	
}
