/*
 * Drives the notice screen over notices seeded on the fake server. Notice.Show or
 * NoticeActivity.StartActivity requests the screen, and TestHost.start builds it. shown reads the
 * HTML last loaded into the web view, and close presses the close button and destroys the activity
 * only if it finished. The tests cover notices shown in turn with the today box only on the first,
 * a notice hidden for today being skipped unless ignored or changed, and a screen destroyed before
 * the server answers. They also cover no notices, an error page and no network.
 */
package com.belnenex.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.belnenex.Main;
import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	static String shown(NoticeActivity notice) throws Exception {
		TestHost.settle(50);
		// Notices are loaded as data with a base URL, so the HTML that was passed in can be read
		// back directly.
		return shadowOf(TestHost.<WebView>view(notice, "picto_notice_web1")).getLastLoadDataWithBaseURL().data;
	}

	/** The close button, and the host destroying the activity once it finished. */
	static void close(ActivityController<NoticeActivity> notice) throws Exception {
		TestHost.view(notice.get(), "picto_notice_close_btn").performClick();
		// A close that moves on to the next notice keeps the activity open, so the activity is
		// destroyed only after the last close.
		if (notice.get().isFinishing())
			notice.pause().stop().destroy();
	}

	TestHost hostWithNotices() throws Exception {
		TestHost host = new TestHost("notice-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		TestHost.server.addGame("notice-game", "app0000123", null);
		// The boolean decides whether the notice offers the hide-for-today box, as the visibility
		// checks below show.
		TestHost.server.addNotice("notice-game", "<p>event</p>", true);
		TestHost.server.addNotice("notice-game", "<p>patch</p>", false);
		return host;
	}

	@Test
	public void noticesShowInTurnAndTheLastCloseReports() throws Exception {
		TestHost host = hostWithNotices();
		assertTrue(Notice.Show(0, false));
		ActivityController<NoticeActivity> notice = TestHost.start(NoticeActivity.class);
		assertEquals("<p>event</p>", shown(notice.get()));
		assertTrue(TestHost.server.requests("https://notice-host.example/frontpop/banner_v2.php?") > 0);
		// a link that no app handles leaves the notice as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView web = TestHost.view(notice.get(), "picto_notice_web1");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "unhandled-scheme://item/7"));
		CheckBox today = TestHost.view(notice.get(), "picto_notice_today_show_chk");
		assertEquals(View.VISIBLE, today.getVisibility());

		close(notice);
		assertEquals("<p>patch</p>", shown(notice.get()));
		// The second notice was added without the box, so the box is now gone.
		assertEquals(View.GONE, today.getVisibility());
		close(notice);
		host.await(Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW);
	}

	@Test
	public void aNoticeHiddenForTodayIsSkippedUnlessIgnoredOrChanged() throws Exception {
		TestHost host = new TestHost("today-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		// Deleting the config files clears any hide-for-today mark left by an earlier run.
		Utils.DeleteConfigFiles(host.activity);
		TestHost.server.addGame("today-game", "app0000123", null);
		String idx = TestHost.server.addNotice("today-game", "<p>sale</p>", true);

		Notice.Show(0, false);
		ActivityController<NoticeActivity> notice = TestHost.start(NoticeActivity.class);
		shown(notice.get());
		TestHost.<CheckBox>view(notice.get(), "picto_notice_today_show_chk").setChecked(true);
		// back acts as the close button
		notice.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(notice.get().isFinishing());
		notice.pause().stop().destroy();
		host.await(Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW);

		// hidden for today: the screen finds nothing to show and closes
		Notice.Show(0, false);
		notice = TestHost.start(NoticeActivity.class);
		TestHost.settle(200);
		assertTrue(notice.get().isFinishing());
		notice.pause().stop().destroy();
		host.await(Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW);

		// true ignores the hidden mark, so the notice shows again and the box keeps its stored
		// checked state.
		Notice.Show(0, true);
		notice = TestHost.start(NoticeActivity.class);
		assertEquals("<p>sale</p>", shown(notice.get()));
		assertTrue(TestHost.<CheckBox>view(notice.get(), "picto_notice_today_show_chk").isChecked());
		notice.pause().stop().destroy();

		// Changed content makes the hidden mark stop applying, so the notice shows again with the
		// box unticked.
		TestHost.server.changeNotice(idx, "<p>bigger sale</p>");
		Notice.Show(0, false);
		notice = TestHost.start(NoticeActivity.class);
		assertEquals("<p>bigger sale</p>", shown(notice.get()));
		assertFalse(TestHost.<CheckBox>view(notice.get(), "picto_notice_today_show_chk").isChecked());
	}

	@Test
	public void aScreenClosedBeforeItsNoticesArriveStaysClosed() throws Exception {
		TestHost host = hostWithNotices();
		NoticeActivity.StartActivity(host.activity, Main.MAIN_HANDLER, 0, true, false);
		// While this block holds the server's monitor the server cannot answer, and the screen is
		// destroyed inside the block.
		synchronized (TestHost.server) {
			// the server answers once the screen is gone
			TestHost.start(NoticeActivity.class).pause().stop().destroy();
		}
		host.await(Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW);
		// settle gives the late answer time to arrive, and that answer must not bring the closed
		// screen back.
		TestHost.settle(1000);
	}

	@Test
	public void noNoticeOrAnErrorPageClosesAtOnceAndNoNetworkShowsNothing() throws Exception {
		TestHost host = new TestHost("quiet-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		// A game without notices still makes Show return true, and it answers with the close
		// message without starting a screen.
		assertTrue(Notice.Show(0, false));
		host.await(Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		TestHost.server.setDown(true);
		assertTrue(Notice.Show(0, false));
		host.await(Utils.HANDLER_MSG.ON_CLOSE_NOTICE_WINDOW);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		TestHost.noNetwork();
		// With no network Show returns false at once and requests no screen.
		assertFalse(Notice.Show(0, false));
	}
}
