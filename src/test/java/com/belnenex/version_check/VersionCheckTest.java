/*
 * Runs VersionCheck.DoVerCheck against TestHost's server, with the server's newest and lowest
 * version chosen per test. check() builds a fresh TestHost, registers its game and sets both
 * versions and the market URL before it makes the call. The update cases then answer the "Update"
 * alert and wait for the handler message that ends the check, either ON_VERSION_CHECK_SUCCESSED or
 * ON_VERSION_CHECK_FAILED.
 */
package com.belnenex.version_check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
	static final String UPDATE_URL = "http://market.example/details?id=jp.co.callalin.sss";

	/** The game (version 102) checks its version against the server's newest and lowest. */
	static TestHost check(int newest, int lowest) throws Exception {
		TestHost host = new TestHost();
		TestHost.server.addGame(TestHost.GAME, "0000123456", null);
		TestHost.server.setVersion(TestHost.GAME, newest, lowest, UPDATE_URL);
		VersionCheck.DoVerCheck();
		return host;
	}

	@Test
	public void theNewestVersionPasses() throws Exception {
		TestHost host = check(102, 100);
		host.await(Utils.HANDLER_MSG.ON_VERSION_CHECK_SUCCESSED);
		// Success alone is not enough here: the server must also have been asked at the
		// version-check URL at least once.
		assertTrue(TestHost.server.requests("https://version.example/APP_DBIN/IN_VERSION_CHK.php") > 0);
	}

	@Test
	public void aCompulsoryUpdateOpensTheMarketAndEndsTheGame() throws Exception {
		// With the lowest version at 103, the positive button must both start the market view with
		// UPDATE_URL and end the check as failed, leaving the activity finishing.
		TestHost host = check(105, 103);

		TestHost.click(TestHost.alert("Update"), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(UPDATE_URL, view.getDataString());
		host.await(Utils.HANDLER_MSG.ON_VERSION_CHECK_FAILED);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void aSelectiveUpdateLetsThePlayerChoose() throws Exception {
		// With newest 105 and lowest 100 the choice is the player's: the positive button opens the
		// market and still ends in success.
		TestHost host = check(105, 100);
		TestHost.click(TestHost.alert("Update"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(UPDATE_URL, shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.await(Utils.HANDLER_MSG.ON_VERSION_CHECK_SUCCESSED);

		// A second round on the same host answers with the negative button, so it must succeed
		// without starting any activity.
		VersionCheck.DoVerCheck();
		TestHost.click(TestHost.alert("Update"), DialogInterface.BUTTON_NEGATIVE);
		host.await(Utils.HANDLER_MSG.ON_VERSION_CHECK_SUCCESSED);
		assertEquals(null, shadowOf(host.activity).getNextStartedActivity());
	}

	@Test
	public void aReplyWithoutResultOrNoReplyFails() throws Exception {
		// "no-such-game" is never added to the server, so the reply must fail with "NETWORK ERROR"
		// and an alert titled "Network error".
		final TestHost host = new TestHost("no-such-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		VersionCheck.DoVerCheck();
		assertEquals("NETWORK ERROR", host.await(Utils.HANDLER_MSG.ON_VERSION_CHECK_FAILED).obj);
		TestHost.alert("Network error");

		// Inside TestHost.offline the same check must fail with the same message.
		TestHost.offline(new TestHost.Job() {
			public void run() throws Exception {
				VersionCheck.DoVerCheck();
				assertEquals("NETWORK ERROR", host.await(Utils.HANDLER_MSG.ON_VERSION_CHECK_FAILED).obj);
			}
		});
	}
}
