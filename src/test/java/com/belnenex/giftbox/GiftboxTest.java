/*
 * Runs the gift box calls against gifts seeded on the fake server and reads their results from the
 * host's handler messages. refresh asks for the list and copies the map carried by
 * ON_REFRESH_GIFTBOX. ExistNewGift answers with a count in arg1, and Take answers with a JSON
 * array of sku and ok entries. A call returns false while another one is still in flight.
 */
package com.belnenex.giftbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class GiftboxTest {

	@SuppressWarnings("unchecked")
	static HashMap<String, GiftboxDesc> refresh(TestHost host) throws Exception {
		assertTrue(Giftbox.RefreshGiftBox());
		// The result is copied into a fresh map that the test owns. The message's obj carries no
		// generic type, which is why the warning is suppressed.
		return new HashMap<String, GiftboxDesc>((HashMap<String, GiftboxDesc>) host.await(Utils.HANDLER_MSG.ON_REFRESH_GIFTBOX).obj);
	}

	@Test
	public void giftsAreListedCountedAndTakenOnce() throws Exception {
		TestHost host = new TestHost();
		TestHost.server.addGame(TestHost.GAME, "0000123456", null);
		String pmid = Utils.getPMID_ACCOUNTID();
		// addGift returns the sku that the gift is listed and taken under, which is also its key
		// in the refreshed map.
		String gems = TestHost.server.addGift(TestHost.GAME, pmid, "gem", 5, "FRIEND1", "from a friend");
		String coins = TestHost.server.addGift(TestHost.GAME, pmid, "coin", 300, "FRIEND2", "welcome");

		HashMap<String, GiftboxDesc> gifts = refresh(host);
		assertEquals(2, gifts.size());
		GiftboxDesc gift = gifts.get(gems);
		assertEquals("gem", gift.m_gift_code);
		assertEquals(5, gift.m_gift_value);
		assertEquals("FRIEND1", gift.m_from_pmid);
		assertEquals("from a friend", gift.m_desc);

		assertTrue(Giftbox.ExistNewGift());
		// Two gifts were seeded and none has been taken, so the count is 2.
		assertEquals(2, host.await(Utils.HANDLER_MSG.ON_EXIST_NEW_GIFT).arg1);

		assertTrue(Giftbox.Take(gems));
		JSONArray taken = (JSONArray) host.await(Utils.HANDLER_MSG.ON_TAKE_GIFT_RESULT).obj;
		assertEquals(1, taken.length());
		assertEquals(gems, taken.getJSONObject(0).getString("sku"));
		assertEquals(1, taken.getJSONObject(0).getInt("ok"));
		assertEquals(1, refresh(host).size());

		// A second Take of the same sku still starts, but the server reports ok 0 because that
		// gift is gone.
		assertTrue(Giftbox.Take(gems));
		assertEquals(0, ((JSONArray) host.await(Utils.HANDLER_MSG.ON_TAKE_GIFT_RESULT).obj).getJSONObject(0).getInt("ok"));

		refresh(host);
		assertTrue(Giftbox.ExistNewGift());
		assertEquals(1, host.await(Utils.HANDLER_MSG.ON_EXIST_NEW_GIFT).arg1);
		// Take(null) takes whatever is left. Only the coins remain, so the single entry carries
		// their sku.
		assertTrue(Giftbox.Take(null));
		taken = (JSONArray) host.await(Utils.HANDLER_MSG.ON_TAKE_GIFT_RESULT).obj;
		assertEquals(coins, taken.getJSONObject(0).getString("sku"));
		assertEquals(1, taken.getJSONObject(0).getInt("ok"));
		assertEquals(0, refresh(host).size());
	}

	@Test
	public void anUnknownGameIsUnderInspection() throws Exception {
		TestHost host = new TestHost("no-such-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		assertTrue(Giftbox.RefreshGiftBox());
		host.await(Utils.HANDLER_MSG.ON_UNDER_INSPECTION_SERVER);
		// An unknown game still gets a refresh answer, which carries an empty map.
		assertEquals(0, ((HashMap<?, ?>) host.await(Utils.HANDLER_MSG.ON_REFRESH_GIFTBOX).obj).size());
	}

	@Test
	public void anErrorPageFailsEachTakeAndCountsNoGift() throws Exception {
		TestHost host = new TestHost("down-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		TestHost.server.addGame("down-game", "0000123456", null);
		String gems = TestHost.server.addGift("down-game", Utils.getPMID_ACCOUNTID(), "gem", 5, "FRIEND1", "from a friend");
		refresh(host);
		// From here the server is down. The take still names the sku known from the earlier
		// refresh but reports ok -99, and ExistNewGift reports 0.
		TestHost.server.setDown(true);

		assertTrue(Giftbox.Take(null));
		JSONArray taken = (JSONArray) host.await(Utils.HANDLER_MSG.ON_TAKE_GIFT_RESULT).obj;
		assertEquals(gems, taken.getJSONObject(0).getString("sku"));
		assertEquals(-99, taken.getJSONObject(0).getInt("ok"));
		assertTrue(Giftbox.ExistNewGift());
		assertEquals(0, host.await(Utils.HANDLER_MSG.ON_EXIST_NEW_GIFT).arg1);
		assertTrue(Giftbox.RefreshGiftBox());
		host.await(Utils.HANDLER_MSG.ON_REFRESH_GIFTBOX);
	}

	@Test
	public void oneCallAtATime() throws Exception {
		TestHost host = new TestHost();
		assertTrue(Giftbox.ExistNewGift());
		// ExistNewGift is still pending, so both calls are refused and its message is the only one
		// that arrives.
		assertFalse(Giftbox.RefreshGiftBox());
		assertFalse(Giftbox.Take(null));
		host.await(Utils.HANDLER_MSG.ON_EXIST_NEW_GIFT);
	}
}
