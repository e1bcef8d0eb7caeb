/*
 * Handles a push notification tap: if the intent carries a URL under GCM_ON_CLICK, it loads that
 * URL in a WebView that is never attached to a layout, then brings the app's launch activity to
 * the front and finishes itself.
 */
package com.belnenex.gcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class GCMResponseOnClick extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String url = this.getIntent().getStringExtra(GCM.GCM_ON_CLICK);
		if (url != null)
		{
			WebView web = new WebView(getApplicationContext());
			web.getSettings().setJavaScriptEnabled(true);
			web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	

			web.setWebViewClient(new WebViewClient()
			{

			});
			web.loadUrl(url);
		}

		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		// CLEAR_TOP with SINGLE_TOP reuses a running launch activity and drops the activities
		// above it instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}
}
