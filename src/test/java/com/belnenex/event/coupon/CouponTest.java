/*
 * Robolectric tests of Coupon.Show and CouponActivity. Show returns false with no network and true
 * otherwise. The activity starts for a game that has an event page, but not for one without, nor
 * while the server is down. Closing it posts ON_CLOSE_COUPON with arg1 1 after the page's android2
 * bridge has reported "ok", and 0 when closed with back.
 */
package com.belnenex.event.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Test
	public void theEventPageReportsSuccessOnClose() throws Exception {
		TestHost host = new TestHost();
		TestHost.server.addGame(TestHost.GAME, "app0000123", null);
		// The event page's button calls the android2 bridge with "ok".
		TestHost.server.setCouponEvent(TestHost.GAME, "<button onclick=\"android2.callAndroid('ok')\">Enter coupon</button>");
		assertTrue(Coupon.Show(0));
		ActivityController<CouponActivity> coupon = TestHost.start(CouponActivity.class);
		WebView web = TestHost.view(coupon.get(), "picto_event_coupon_web");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://coupon-server.example/cp_event/event2.php?appname=granbuster&"));

		// one at a time
		assertTrue(Coupon.Show(0));
		TestHost.settle(200);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// the page's bridge marks the coupon used
		Object bridge = shadowOf(web).getJavascriptInterface("android2");
		// The bridge object's class is known only at run time, so callAndroid is looked up and
		// invoked by reflection.
		Method callAndroid = bridge.getClass().getMethod("callAndroid", String.class);
		callAndroid.setAccessible(true);
		callAndroid.invoke(bridge, "ok");

		TestHost.view(coupon.get(), "picto_event_coupon_close_btn").performClick();
		assertTrue(coupon.get().isFinishing());
		coupon.pause().stop().destroy();
		// The close message is awaited only after the activity is destroyed.
		assertEquals(1, host.await(Utils.HANDLER_MSG.ON_CLOSE_COUPON).arg1);
	}

	@Test
	public void backClosesWithoutSuccessAndNoEventErrorPageOrNetworkShowsNothing() throws Exception {
		TestHost host = new TestHost();
		TestHost.server.addGame(TestHost.GAME, "app0000123", null);
		TestHost.server.setCouponEvent(TestHost.GAME, "<p>coupon</p>");
		Coupon.Show(0);
		ActivityController<CouponActivity> coupon = TestHost.start(CouponActivity.class);
		// Back finishes the activity, and the close message then carries 0 because no success was
		// reported.
		coupon.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(coupon.get().isFinishing());
		coupon.pause().stop().destroy();
		assertEquals(0, host.await(Utils.HANDLER_MSG.ON_CLOSE_COUPON).arg1);

		// A new host for a game with no event: Show still returns true, but no activity starts.
		new TestHost("no-event-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		assertTrue(Coupon.Show(0));
		TestHost.settle(300);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		TestHost.server.setDown(true);
		assertTrue(Coupon.Show(0));
		TestHost.settle(1000);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// With no network, Show returns false.
		TestHost.noNetwork();
		assertFalse(Coupon.Show(0));
	}
}
