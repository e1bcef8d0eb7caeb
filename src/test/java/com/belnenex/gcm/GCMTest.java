/*
 * Exercises push registration and delivery against the test host's fake push and game servers.
 * register seeds a game, asks GCM to initialize, plays the host's part by starting the intent
 * service the app's receiver requested, and waits for ON_REGISTER_GCM. push sends a bundle through
 * PushService and runs that service again. The tests check the token sent to the push server, and
 * the notification, toast and tap intent that a message produces. They also check that a stored
 * token skips registration, that push turned off shows nothing, that a manifest without
 * permissions fails init, and which fields SendGCM posts.
 */
package com.belnenex.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnenex.TestHost;
import com.belnenex.Utils;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jp.co.callalin.sss.JClient;
import jp.co.callalin.sss.PictoGCMIntentService;

@RunWith(RobolectricTestRunner.class)
public class GCMTest {

	/** The host's part: starts the GCM service the app's receiver asked for. */
	static void runService() throws Exception {
		// The class name is checked first, so a request aimed at the wrong service fails here and
		// not inside the service.
		Intent intent = TestHost.startedService();
		assertEquals(PictoGCMIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(PictoGCMIntentService.class, intent).create().startCommand(0, 1);
	}

	static String register(TestHost host) throws Exception {
		TestHost.server.addGame(TestHost.GAME, "0000123456", null);
		GCM.InitializeGCM(Utils.GCM_CHANNEL_TYPE.GOOGLE_PLAY);
		runService();
		// In these tests arg1 1 means registration succeeded, and the id read back afterwards is
		// the one the registrar stored.
		assertEquals(1, host.await(Utils.HANDLER_MSG.ON_REGISTER_GCM).arg1);
		return GCMRegistrar.getRegistrationId(host.activity);
	}

	/** A push message through the push service to the app, and the host starting the service. */
	static void push(TestHost host, String token, Bundle data) throws Exception {
		// A true result only means the push service accepted the message. The app sees it once
		// runService starts its service and settle lets background work finish.
		assertTrue(PushService.send(host.activity, token, data));
		runService();
		TestHost.settle(300);
	}

	static View contentView(Notification notification) {
		// RemoteViews must be inflated into a real parent before their text can be read, and the
		// FrameLayout serves only as that parent.
		return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
	}

	static String text(View root, String id) {
		// The id is resolved by name in the view's own package. An unknown name gives id 0 and a
		// null view, so getText then throws a NullPointerException.
		return ((TextView) root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()))).getText().toString();
	}

	@Test
	public void aNewDeviceRegistersAndItsTokenGoesToThePushServer() throws Exception {
		TestHost host = new TestHost();
		String token = register(host);
		assertTrue(token.startsWith("APA91"));
		// The push server keys each token by app name and by the device id from CreatePMID, so
		// both must match what the device sent.
		assertEquals(token, TestHost.server.pushToken("granbuster", Utils.CreatePMID(host.activity)));
		// Matching the whole query string pins every parameter and its order, and requests counts
		// how often that exact URL was fetched.
		assertTrue(TestHost.server.requests("http://notify.example/gcm/gcm.php?clientid=" + Utils.CreatePMID(host.activity) + "&devicetoken=" + token
				+ "&appname=granbuster&appversion=102&channel=4&phone_model=robolectric&lang=en") > 0);
	}

	@Test
	public void aRegisteredDeviceSendsItsStoredTokenAtOnce() throws Exception {
		TestHost host = new TestHost();
		// Putting regId into the registrar's preferences makes the device look registered already.
		host.activity.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "APA91-stored").commit();
		GCM.InitializeGCM(Utils.GCM_CHANNEL_TYPE.GOOGLE_PLAY);
		assertEquals(1, host.await(Utils.HANDLER_MSG.ON_REGISTER_GCM).arg1);
		assertEquals("APA91-stored", TestHost.server.pushToken("granbuster", Utils.CreatePMID(host.activity)));
		// No started service proves the stored token went out without a new registration round.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void aPushMessageShowsANotificationAndItsTapBringsTheAppBack() throws Exception {
		TestHost host = new TestHost();
		String token = register(host);
		Bundle data = new Bundle();
		// The fields arrive percent-encoded and are expected back decoded; for example
		// "New%20event" must show as "New event".
		data.putString("ticker", "New%20event");
		data.putString("title", "Guild%20war");
		data.putString("msg", "Starts%20at%208%20pm");
		data.putString("response_url", "http://notify.example/gcm/opened.php?id=7");
		// Setting gcm_pop_up to "1" goes with the toast checked below, and the gcm_on_click value
		// must come back as an extra of the tap intent.
		data.putString("gcm_pop_up", "1");
		data.putString("gcm_on_click", "http://notify.example/event.html");
		push(host, token, data);

		NotificationManager nm = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(0);
		assertNotNull(notification);
		assertEquals("New event", notification.tickerText.toString());
		assertTrue((notification.defaults & Notification.DEFAULT_SOUND) != 0);
		View view = contentView(notification);
		assertEquals("Guild war", text(view, "picto_gcm_title"));
		assertEquals("Starts at 8 pm", text(view, "picto_gcm_msg"));
		// response_url is fetched when the message arrives, before anything is tapped.
		assertTrue(TestHost.server.requests("http://notify.example/gcm/opened.php?id=7") > 0);

		View popup = ShadowToast.getLatestToast().getView();
		assertEquals("Guild war", text(popup, "picto_gcm_popup_title"));
		assertEquals("Starts at 8 pm", text(popup, "picto_gcm_popup_msg"));

		// getSavedIntent exposes the intent inside the PendingIntent without firing it.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(GCMResponseOnClick.class.getName(), tap.getComponent().getClassName());
		assertEquals("http://notify.example/event.html", tap.getStringExtra(GCM.GCM_ON_CLICK));
		GCMResponseOnClick onClick = Robolectric.buildActivity(GCMResponseOnClick.class, tap).create().get();
		// The tap screen starts JClient and finishes itself, so it never stays on screen.
		assertEquals(JClient.class.getName(), shadowOf(onClick).getNextStartedActivity().getComponent().getClassName());
		assertTrue(onClick.isFinishing());
	}

	@Test
	public void pushTurnedOffShowsNothing() throws Exception {
		TestHost host = new TestHost();
		String token = register(host);
		// Registration has already happened, so GCM_ACTIVE false in the "sss" preferences turns
		// off only the display of incoming messages.
		host.activity.getSharedPreferences("sss", 0).edit().putBoolean("GCM_ACTIVE", false).commit();
		Bundle data = new Bundle();
		data.putString("ticker", "t");
		data.putString("title", "t");
		data.putString("msg", "m");
		push(host, token, data);
		assertEquals(0, shadowOf((NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aManifestWithoutThePushPermissionFailsTheStart() throws Exception {
		TestHost host = new TestHost();
		PackageManager pm = host.activity.getPackageManager();
		PackageInfo app = pm.getPackageInfo(host.activity.getPackageName(), PackageManager.GET_PERMISSIONS);
		// Removing the declared permissions and reinstalling the package gives init a manifest
		// without them.
		app.permissions = null;
		shadowOf(pm).installPackage(app);
		assertEquals(GCM.RESULT_INITIALIZE_GCM.FAIL, GCM.init());
	}

	@Test
	public void sendGCMReachesThePushServerOrFindsItUnderInspection() throws Exception {
		TestHost host = new TestHost();
		TestHost.server.addGame(TestHost.GAME, "0000123456", null);
		// The ampersand, percent sign and Korean text check that each field reaches the server
		// whole, and the last recorded push message is the one read back.
		GCM.SendGCM("FRIEND1", "Hi & bye", "선물 50%", "A gift for you");
		TestHost.settle(500);
		Map<String, String> sent = TestHost.server.pushMessages().get(TestHost.server.pushMessages().size() - 1);
		assertEquals("FRIEND1", sent.get("deviceuid"));
		assertEquals("A gift for you", sent.get("msg"));
		assertEquals("Hi & bye", sent.get("ticker"));
		assertEquals("선물 50%", sent.get("title"));

		// This host names a game the server does not know, so SendGCM must end in
		// ON_UNDER_INSPECTION_SERVER. Waiting for that message is the whole check.
		TestHost unknown = new TestHost("no-such-game", Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
		GCM.SendGCM("FRIEND1", "Hi", "Gift", "x");
		unknown.await(Utils.HANDLER_MSG.ON_UNDER_INSPECTION_SERVER);
	}
}
