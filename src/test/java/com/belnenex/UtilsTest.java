/*
 * Robolectric tests of Utils: a PMID derived from the Wi-Fi MAC and cached in Utils.PMID, config
 * values kept per key in files, the Base64 and URL codecs, share links, and an HTTPS request
 * answered by the test server.
 */
package com.belnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * Makes the shadow WifiManager report the given MAC, which CreatePMID reads.
	 */
	private static void setMac(Context context, String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void pmidIsTheRotatedWifiMacAndStaysCached() throws Exception {
		TestHost host = new TestHost();
		// Clears the cached PMID so CreatePMID derives it from the MAC set next.
		Utils.PMID = null;
		setMac(host.activity, "aa:bb:cc:dd:ee:ff");
		// getPMID_ACCOUNTID gives the PMID too, because TestHost left no account ID set by hand.
		assertEquals("AAEF3377BBFE", Utils.CreatePMID(host.activity));
		assertEquals("AAEF3377BBFE", Utils.getPMID_ACCOUNTID());

		// A new MAC does not change the result while the PMID is cached; only after the cache is
		// cleared is the new MAC used.
		setMac(host.activity, "00:00:00:00:00:01");
		assertEquals("AAEF3377BBFE", Utils.CreatePMID(host.activity));
		Utils.PMID = null;
		assertEquals("4", Utils.CreatePMID(host.activity));
	}

	@Test
	public void configKeepsValuesUntilDeletedOrReset() throws Exception {
		TestHost host = new TestHost();
		// Starts from no config files, so values left by earlier tests cannot leak in.
		Utils.DeleteConfigFiles(host.activity);
		assertNull(Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION));

		Utils.SetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION, "1");
		Utils.SetConfig(host.activity, Utils.CONFIG_KEY_TYPE.NOTICE_INFO, "[]");
		assertEquals("1", Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION));
		assertEquals("[]", Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.NOTICE_INFO));

		// ResetNoticeConfigFile drops only the notice entry, while DeleteConfigFiles below drops
		// every key.
		Utils.ResetNoticeConfigFile(host.activity);
		assertNull(Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.NOTICE_INFO));
		assertEquals("1", Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION));

		Utils.DeleteConfigFiles(host.activity);
		assertNull(Utils.GetConfig(host.activity, Utils.CONFIG_KEY_TYPE.SMS_PERMISSION));
	}

	@Test
	public void textCodecsGiveTheTextBack() throws Exception {
		// Non-ASCII and URL-special characters, so both codecs must handle multibyte UTF-8.
		String text = "\uc120\ubb3c box + 100%";
		String encoded = Utils.Base64Encode(text.getBytes("UTF-8"));
		// Utils' Base64 must match the JDK's standard padded encoder exactly.
		assertEquals(java.util.Base64.getEncoder().encodeToString(text.getBytes("UTF-8")), encoded);
		assertEquals(text, Utils.Base64Decode(encoded.getBytes("UTF-8")));

		// Space becomes %20 and * is escaped while ~ stays, unlike java.net.URLEncoder, which
		// would give a+b*%7E.
		assertEquals("a%20b%2A~", Utils.UrlEncode("a b*~", "UTF-8"));
		assertEquals("a b*~", Utils.UrlDecode("a%20b%2A~"));
	}

	@Test
	public void lineAndTwitterOpenTheEncodedMessage() throws Exception {
		TestHost host = new TestHost();
		// Share links use form encoding instead: the space becomes + and & becomes %26.
		Utils.openLine("hi & bye");
		Intent line = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		assertEquals("http://line.me/R/msg/text/?hi+%26+bye", line.getDataString());

		Utils.openTwitter("hi & bye");
		assertEquals("http://twitter.com/intent/tweet?text=hi+%26+bye", shadowOf(host.activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void httpsReachesTheServerThroughTheProxy() throws Exception {
		new TestHost();
		// The test server returns this terms text, and the request reaches it through the proxy
		// that TestHost set up.
		TestHost.server.setTerms(1, "en", "<p>terms</p>");
		assertEquals("<p>terms</p>", Utils.openHttpUrl("https://m.gamepublisher.example/link/term/term.php?flag=1&lang=en", "UTF-8"));
	}
}
