/*
 * Robolectric tests of Main: Init through TestHost, the static state that Release clears, the
 * Naver channeling flag and account IDs set by hand.
 */
package com.belnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void initReturnsTheSdkVersionAndReleaseEndsTheSdk() throws Exception {
		TestHost host = new TestHost();
		// Init's return for these arguments is GetSDKVer(false)'s string with a trailing d; the
		// test fixes both strings.
		assertEquals("3.0.7.1", Main.GetSDKVer(false));
		assertEquals("3.0.7.1d", Main.Init(host.activity, Main.MAIN_HANDLER, TestHost.GAME, 102, Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, "granbuster", null, false, false, true, null));
		assertFalse(Main.IS_NAVER_CHANNELING);

		// Release finishes the host activity and nulls the static handler, game ID and PMID.
		Main.Release();
		assertTrue(host.activity.isFinishing());
		assertNull(Main.MAIN_HANDLER);
		assertNull(Main.GAME_ID);
		assertNull(Utils.PMID);
	}

	@Test
	public void naverWithAppType23IsChanneling() throws Exception {
		// TestHost resets IS_NAVER_CHANNELING to false before Init, so a true value here comes
		// from this Init with the NAVER market and app type 23.
		new TestHost(TestHost.GAME, Utils.APP_MARKET_TYPE.NAVER, 23, false, false);
		assertTrue(Main.IS_NAVER_CHANNELING);
	}

	@Test
	public void accountAndCustomerIdsAreSetByHand() throws Exception {
		// The new host has cleared any account set by hand, so the values read back come only from
		// these setters.
		new TestHost();
		Main.SetAccountID("account-7");
		assertEquals("account-7", Utils.getPMID_ACCOUNTID());
		Main.SetCustomerGameID("player-9");
		assertEquals("player-9", Main.GetCustomerGameID());
	}
}
