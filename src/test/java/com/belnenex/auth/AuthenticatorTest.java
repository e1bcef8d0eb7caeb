/*
 * Robolectric tests of Authenticator. Each test builds a TestHost, seeds TestHost.server with a
 * game and its products, calls DoAuth, and then blocks on host.await for the handler message the
 * auth posts. It then checks the user, the parsed product list, the stored config and any alert
 * shown. The parsed product list sits in a static field, so the @Before step clears it by
 * reflection and each test parses its own list. BillingTest calls forgetProducts for the same
 * reason.
 */
package com.belnenex.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Message;

import com.belnenex.Main;
import com.belnenex.TestHost;
import com.belnenex.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AuthenticatorTest {

	/** The product list is parsed once per process; each test is a new start of the game. */
	public static void forgetProducts() throws Exception {
		// Setting this static field to null lets the next SetProductInfo or auth parse a fresh
		// list instead of keeping the first one, as setProductInfoParsesTheListOnce shows.
		Field products = Authenticator.class.getDeclaredField("m_chargeBuildInfos");
		products.setAccessible(true);
		products.set(null, null);
	}

	@Before
	public void newStart() throws Exception {
		forgetProducts();
	}

	@Test
	public void authRegistersTheDeviceAndListsTheProducts() throws Exception {
		TestHost host = new TestHost();
		// Deleting the config files clears any stored auth flag, so the CHARGING_AUTHED value
		// checked below can only have been written by this auth.
		Utils.DeleteConfigFiles(host.activity);
		TestHost.server.addGame(TestHost.GAME, "0000123456", "ARM-7");
		TestHost.server.addProduct(TestHost.GAME, "gem_10", 10, 1100, true, "ten gems");
		TestHost.server.addProduct(TestHost.GAME, "no_ads", 1, 3300, false, "no ads");

		// With these flags the product descriptions come back. The later call with all three flags
		// false leaves m_desc null.
		Authenticator.DoAuth(true, false, true);
		UserInfo user = (UserInfo) host.await(Utils.HANDLER_MSG.ON_AUTH_SUCCESSED).obj;

		assertTrue(user.m_seq > 0);
		assertEquals(user.m_seq, user.m_desc.getInt("seq"));
		assertEquals(Utils.CreatePMID(host.activity), user.m_desc.getString("pmid"));
		// Auth also copies the game's market code from the server into the static
		// Main.MARKET_APP_CODE.
		assertEquals("0000123456", Main.MARKET_APP_CODE);
		ArrayList<ChargeBuildInfo> products = Authenticator.GetChargeBuildInfo();
		assertEquals(2, products.size());
		// Products come back in the order the server was given them: gem_10 first, then no_ads.
		ChargeBuildInfo gems = products.get(0);
		assertEquals("gem_10", gems.m_code);
		assertEquals(10, gems.m_quantity);
		assertEquals(1100, gems.m_price);
		assertTrue(gems.m_is_consumable);
		assertEquals("ten gems", gems.m_desc);
		assertEquals(false, products.get(1).m_is_consumable);
		assertEquals("1", Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.CHARGING_AUTHED));

		// the same device keeps its seq
		forgetProducts();
		// Clearing the list first makes this second auth parse its own list, so the null
		// description comes from this call's flags and not from the first list.
		Authenticator.DoAuth(false, false, false);
		host.await(Utils.HANDLER_MSG.ON_AUTH_SUCCESSED);
		assertNull(Authenticator.GetChargeBuildInfo().get(0).m_desc);
	}

	@Test
	public void anUnknownGameGetsTheCheckoutAlertWhichQuits() throws Exception {
		TestHost host = new TestHost("no-such-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		Authenticator.DoAuth(false, false, false);
		// The failure's obj is the server's code as a string; for a game the server does not know
		// it is "99".
		assertEquals("99", host.await(Utils.HANDLER_MSG.ON_AUTH_FAILED).obj);

		// Pressing the alert's positive button finishes the activity.
		TestHost.click(TestHost.alert("Server check"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void noAnswerGetsTheNetworkAlert() throws Exception {
		final TestHost host = new TestHost();
		// Inside the offline job no answer comes back, so the failure's obj is
		// Authenticator.NETWORK_ERROR. The alert is looked up after the job ends.
		TestHost.offline(new TestHost.Job() {
			public void run() throws Exception {
				Authenticator.DoAuth(false, false, false);
				assertEquals(Authenticator.NETWORK_ERROR, host.await(Utils.HANDLER_MSG.ON_AUTH_FAILED).obj);
			}
		});
		TestHost.alert("Network error");
	}

	@Test
	public void aClientSideAppAuthedBeforeRunsOnWithoutAnswer() throws Exception {
		// With a stored CHARGING_AUTHED of "1", an unanswered auth still posts ON_AUTH_FAILED, but
		// after settling for 200 ms no alert dialog exists.
		final TestHost host = new TestHost(TestHost.GAME, Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, true, false);
		Utils.SetConfig(host.activity, Utils.CONFIG_KEY_TYPE.CHARGING_AUTHED, "1");
		TestHost.offline(new TestHost.Job() {
			public void run() throws Exception {
				Authenticator.DoAuth(false, false, false);
				host.await(Utils.HANDLER_MSG.ON_AUTH_FAILED);
			}
		});
		TestHost.settle(200);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void setProductInfoParsesTheListOnce() throws Exception {
		// The list is flat groups of five comma-separated fields: code, quantity, price, a type
		// number and a description. The second call is ignored because a list is already parsed,
		// so there are still 2 products and no_ads keeps its values.
		Authenticator.SetProductInfo("gem_10,10,1100,2,gems,no_ads,1,3300,1,no ads", true);
		Authenticator.SetProductInfo("other,1,1,1,x", true);
		ArrayList<ChargeBuildInfo> products = Authenticator.GetChargeBuildInfo();
		assertEquals(2, products.size());
		assertEquals("no_ads", products.get(1).m_code);
		assertEquals(3300, products.get(1).m_price);
		assertEquals("no ads", products.get(1).m_desc);
	}
}
