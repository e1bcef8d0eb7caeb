/*
 * Drives the exit popup through the test host and reads its views and the ON_CLOSE_EXIT_APP_WINDOW
 * message that reaches the host's handler. The helper show asks ExitApp for the popup and then
 * starts the activity that request produced. The first test seeds the fake server with a game and
 * an exit banner. It then checks the banner image, the title colour, that a second Show starts
 * nothing while a popup is up, and the results of the link and OK buttons. The second test checks
 * that cancel and the back key report the same result.
 */
package com.belnenex.exitapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExitAppTest {

	/**
	 * Show has to run before TestHost.start, because start builds the activity from the request
	 * Show left behind. The colour is what the title text is checked against later, and the two
	 * zeros are passed as they stand.
	 */
	ActivityController<ExitAppActivity> show(TestHost host) throws Exception {
		ExitApp.Show(host.activity, 0, 0, Color.YELLOW);
		return TestHost.start(ExitAppActivity.class);
	}

	@Test
	public void theExitPopupShowsTheBannerAndReportsTheChoice() throws Exception {
		TestHost host = new TestHost();
		TestHost.server.addGame(TestHost.GAME, "app0000123", null);
		TestHost.server.setExitBanner(TestHost.GAME, "http://ads.example/go/other-game", "http://ads.example/img/other-game.png");

		ActivityController<ExitAppActivity> popup = show(host);
		// settle gives the banner request time to reach the fake server and return before the
		// WebView is read.
		TestHost.settle(200);
		assertEquals("http://ads.example/img/other-game.png", shadowOf(TestHost.<WebView>view(popup.get(), "picto_exitapp_web")).getLastLoadedUrl());
		assertEquals(Color.YELLOW, TestHost.<TextView>view(popup.get(), "picto_exitapp_exit_title").getCurrentTextColor());

		// one at a time
		ExitApp.Show(host.activity, 0, 0, 0);
		TestHost.settle(50);
		// An empty queue after settling shows that the second Show started no second popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		TestHost.view(popup.get(), "picto_exitapp_gotoweb_btn").performClick();
		// The link button hands the banner's target to the system as a plain ACTION_VIEW intent
		// instead of loading it in the popup.
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://ads.example/go/other-game", web.getDataString());

		TestHost.view(popup.get(), "picto_exitapp_ok_btn").performClick();
		// OK reports 1 in arg1, while cancel and back in the next test report 2.
		assertEquals(1, host.await(Utils.HANDLER_MSG.ON_CLOSE_EXIT_APP_WINDOW).arg1);
		popup.pause().stop().destroy();
	}

	@Test
	public void cancelOrBackKeepsTheGame() throws Exception {
		TestHost host = new TestHost();
		ActivityController<ExitAppActivity> popup = show(host);
		TestHost.view(popup.get(), "picto_exitapp_cancel_btn").performClick();
		assertEquals(2, host.await(Utils.HANDLER_MSG.ON_CLOSE_EXIT_APP_WINDOW).arg1);
		popup.pause().stop().destroy();

		// The controller variable is reused, so the second popup is built only after the first was
		// destroyed.
		popup = show(host);
		popup.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, host.await(Utils.HANDLER_MSG.ON_CLOSE_EXIT_APP_WINDOW).arg1);
		popup.pause().stop().destroy();
	}
}
