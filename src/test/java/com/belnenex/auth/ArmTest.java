/*
 * Robolectric tests of the licence check after authentication. On OZ Store and Olleh the app
 * starts that market's ARM activity, whose refusal shows an "ARM ERROR" alert, and confirming it
 * ends the app. T store and Google Play start no activity.
 */
package com.belnenex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArmTest {

	/**
	 * Registers the game with an ARM ID on the test server and returns only after
	 * ON_AUTH_SUCCESSED reached the host; after 10 s without it the test fails.
	 */
	TestHost authWithArm(Utils.APP_MARKET_TYPE market) throws Exception {
		AuthenticatorTest.forgetProducts();
		TestHost host = new TestHost(TestHost.GAME, market, 1, false, false);
		TestHost.server.addGame(TestHost.GAME, "app0000123", "ARM-7");
		Authenticator.DoAuth(false, true, false);
		host.await(Utils.HANDLER_MSG.ON_AUTH_SUCCESSED);
		return host;
	}

	/**
	 * The alert must carry the expected text, and its positive button must finish the host
	 * activity.
	 */
	void refusedAndReleased(TestHost host, String message) throws Exception {
		AlertDialog alert = TestHost.alert("ARM ERROR");
		assertEquals(message, shadowOf(alert).getMessage().toString());
		TestHost.click(alert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void ozStoreLicenceIsRefused() throws Exception {
		TestHost host = authWithArm(Utils.APP_MARKET_TYPE.OZSTORE);
		// launch fails unless the activity that the app started is OZARM.
		TestHost.launch(OZARM.class);
		refusedAndReleased(host, "ARM licence refused (ARM-7)");
	}

	@Test
	public void ollehLicenceIsRefused() throws Exception {
		TestHost host = authWithArm(Utils.APP_MARKET_TYPE.OLLEH);
		TestHost.launch(OlleARM.class);
		// The Olleh path expects its own message text instead of the form with the ARM ID.
		refusedAndReleased(host, "불법 복제 앱");
	}

	@Test
	public void otherMarketsCheckNoLicence() throws Exception {
		// After two authentications, settle gives any activity start 100 ms to happen before the
		// check that none did.
		authWithArm(Utils.APP_MARKET_TYPE.TSTORE);
		authWithArm(Utils.APP_MARKET_TYPE.GOOGLE_PLAY);
		TestHost.settle(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
