/*
 * Robolectric tests of Banner. Initialize builds the panel and its web view in the activity.
 * LoadBannerImage fetches the cross banner on a download thread and passes it to the main thread.
 * The web view client's callbacks then either open the panel or swap in the bundled page. The
 * loaded helper settles the main looper until the web view has received either data or a URL.
 */
package com.belnenex.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	static ShadowWebView.LoadDataWithBaseURL loaded(WebView web) throws Exception {
		// Tries at most 100 settles of 100 ms, about ten seconds. It returns null when the web
		// view got only a URL.
		for (int i = 0; i < 100 && shadowOf(web).getLastLoadDataWithBaseURL() == null && shadowOf(web).getLastLoadedUrl() == null; i++)
			TestHost.settle(100);
		return shadowOf(web).getLastLoadDataWithBaseURL();
	}

	@Test
	public void theBannerShowsTheServersPageAndOpensAtItsEnd() throws Exception {
		TestHost host = new TestHost();
		// The banner id 77 matches the one given to Initialize. The page's 320 by 50 size ends up
		// on the web view's layout params.
		TestHost.server.setCrossBanner(77, "<p>50% off #1</p>", 320, 50);
		Banner banner = new Banner();
		banner.Initialize(Banner.BANNER_POSITION_TYPE.TOP, Utils.BANNER_MARKET_TYPE.GOOGLE_PLAY, 5, 77);
		Panel panel = TestHost.view(host.activity, "picto_banner_topPanel");
		WebView web = TestHost.view(host.activity, "picto_banner_webview");
		// For a TOP banner the panel's first child is its content; for BOTTOM, the second test
		// shows it is the handle.
		assertEquals(TestHost.view(host.activity, "picto_banner_panelContent"), panel.getChildAt(0));

		banner.LoadBannerImage(Banner.BANNER_ORIENTATION_TYPE.PORTRAIT);
		// A second after the load starts, nothing has reached the web view yet, because the main
		// looper has not been run.
		Thread.sleep(1000);
		// the download thread leaves the web view to the main thread
		assertNull(shadowOf(web).getLastLoadDataWithBaseURL());
		assertEquals("<p>50% off #1</p>", loaded(web).data);
		assertTrue(TestHost.server.requests("https://ads.example/cross/banner.php?") > 0);
		TestHost.settle(50);
		assertEquals(320, web.getLayoutParams().width);
		assertEquals(50, web.getLayoutParams().height);
		assertFalse(panel.isOpen());

		// Finishing the page load opens the panel. The handle then toggles it, and the close
		// button shuts it.
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
		assertTrue(panel.isOpen());
		TestHost.view(host.activity, "picto_banner_panelHandle").performClick();
		assertFalse(panel.isOpen());
		TestHost.view(host.activity, "picto_banner_panelHandle").performClick();
		TestHost.view(host.activity, "picto_banner_pannelClose").performClick();
		assertFalse(panel.isOpen());

		// Visibility switches the whole panel between GONE and VISIBLE.
		banner.Visibility(false);
		assertEquals(View.GONE, panel.getVisibility());
		banner.Visibility(true);
		assertEquals(View.VISIBLE, panel.getVisibility());
	}

	@Test
	public void aLoadErrorShowsTheBundledBanner() throws Exception {
		TestHost host = new TestHost();
		Banner banner = new Banner();
		// The server has no banner under id 404. The web view first loads the error URL, and the
		// error callback for it swaps in the bundled page, whose text contains "SSS", at width 480
		// for LANDSCAPE.
		banner.Initialize(Banner.BANNER_POSITION_TYPE.BOTTOM, Utils.BANNER_MARKET_TYPE.GOOGLE_PLAY, 5, 404);
		Panel panel = TestHost.view(host.activity, "picto_banner_topPanel");
		WebView web = TestHost.view(host.activity, "picto_banner_webview");
		assertEquals(TestHost.view(host.activity, "picto_banner_panelHandle"), panel.getChildAt(0));

		banner.LoadBannerImage(Banner.BANNER_ORIENTATION_TYPE.LANDSCAPE);
		loaded(web);
		assertEquals("picto://error", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unknown scheme", "picto://error");
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("SSS"));
		assertEquals(480, web.getLayoutParams().width);
	}
}
