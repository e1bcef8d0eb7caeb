package jp.co.callalin.sss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import sdkserver.SdkServer;

/**
 * The start run (README): starts the SDK server stand-in, launches JClient as a phone does, with
 * logcat on stdout, plays the host's part for the services the app asks for, and prints what the
 * app did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Logcat goes to stdout so the run shows what the app logs.
		ShadowLog.stream = System.out;
		SdkServer server = SdkServer.start();
		server.addGame(Const.GAME_ID, "0000123456", null);
		System.out.println("== SDK server stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort"));
		Application app = RuntimeEnvironment.getApplication();
		JClient client = Robolectric.buildActivity(JClient.class).create().start().resume().visible().get();

		// For five seconds, drain the main looper every 20 ms; Robolectric only records started
		// services, so each one is run here by hand.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(app).getNextStartedService();
			if (service != null) {
				System.out.println("== host starts service " + service.getComponent().getClassName() + " for " + service.getAction());
				// Every started service is run as PictoGCMIntentService, whatever component it
				// names, with start id 1.
				Robolectric.buildIntentService(PictoGCMIntentService.class, service).create().startCommand(0, 1);
			}
			Thread.sleep(20);
		}

		System.out.println("== JClient resumed: " + !client.isFinishing() + ", SDK main activity: " + (com.belnenex.Main.GetMainActivity() == client));
		System.out.println("== push registration id: " + com.google.android.gcm.GCMRegistrar.getRegistrationId(app));
	}
}
