package com.belnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

/**
 * The game's side of a test: a main activity, Main.Init with a handler that keeps every result
 * the SDK sends, and the server stand-in the proxy settings point at.
 */
public class TestHost {
	public static final String GAME = "granbuster";
	public static SdkServer server;
	/** An exception that ended one of the app's threads, which on a device ends the app. */
	static volatile Throwable s_crash;

	public final Activity activity;
	/**
	 * Filled by the main looper and read by await; both run on the test thread under Robolectric,
	 * so no locking is needed.
	 */
	public final List<Message> messages = new ArrayList<Message>();

	public TestHost(String gameId, Utils.APP_MARKET_TYPE market, int apptype, boolean clientSide, boolean debug) throws Exception {
		// Each host starts the server and marks it up; tests that want it down call setDown
		// afterwards.
		server = SdkServer.start();
		server.setDown(false);
		s_crash = null;
		// A thread's uncaught exception is recorded, and idle rethrows it in the test.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable e) {
				s_crash = e;
			}
		});
		// a fresh start of the game: no account set by hand, no channeling from an earlier Init
		Main.SetAccountID(null);
		Main.IS_NAVER_CHANNELING = false;
		// The purchase server address is fixed, so purchase requests reach the test server through
		// the proxy.
		Main.IN_APP_AGENT_SERVER_ADDR = "http://sdk-server.example/APP_DBIN/android_purchase.php";
		activity = Robolectric.buildActivity(Activity.class).create().start().resume().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// obtain copies the message, because the looper recycles the original after
				// handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		Main.Init(activity, handler, gameId, 102, market, apptype, gameId, null, false, clientSide, debug, null);
	}

	public TestHost() throws Exception {
		this(GAME, Utils.APP_MARKET_TYPE.GOOGLE_PLAY, 1, false, false);
	}

	/** Runs the main looper until a result with this what arrives (10 s at most) and returns it. */
	public Message await(int what) throws Exception {
		// Wall-clock timeout, while idle advances the looper by 10 ms each round.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			for (Message m : messages)
				if (m.what == what) {
					// Removed so that a later await for the same what waits for a new result.
					// Returning right after the removal keeps the loop from failing with
					// ConcurrentModificationException.
					messages.remove(m);
					return m;
				}
			Thread.sleep(10);
		}
		throw new AssertionError("no result " + what + " in " + messages);
	}

	public Message await(Utils.HANDLER_MSG what) throws Exception {
		return await(what.get());
	}

	/** Runs the main looper for a while, for what is not expected to happen. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper for 10 ms, and fails if one of the app's threads died meanwhile. */
	static void idle() {
		// Robolectric's main looper runs only when a test advances it, and this runs whatever
		// falls due in the next 10 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		if (s_crash != null)
			throw new AssertionError("the app died", s_crash);
	}

	/** The newest alert, after the main looper ran (10 s at most) until one shows with this title. */
	public static AlertDialog alert(String title) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString()))
				return dialog;
			Thread.sleep(10);
		}
		// This always fails with the message, so the return below is never reached.
		assertNotNull("no alert " + title, null);
		return null;
	}

	public interface Job {
		void run() throws Exception;
	}

	/** Runs the main looper until the app asked for a service (10 s at most) and returns its intent. */
	public static Intent startedService() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			// Each call consumes one intent, so the next call sees the next one.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (intent != null)
				return intent;
			Thread.sleep(10);
		}
		throw new AssertionError("no service started");
	}

	/** The host's part: starts the activity the app asked for (10 s at most), as the system does. */
	public static <T extends Activity> T launch(Class<T> cls) throws Exception {
		return start(cls).get();
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> cls) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				// A different activity fails the test instead of waiting for the expected one.
				assertEquals(cls.getName(), intent.getComponent().getClassName());
				// setup takes the activity through create, start, postCreate, resume and visible.
				return Robolectric.buildActivity(cls, intent).setup();
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no activity started");
	}

	/** Takes the device off Wi-Fi and mobile networks. */
	public static void noNetwork() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no network info for either type, connectivity checks report no network.
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
	}

	/** A view of the activity by its resource name. */
	@SuppressWarnings("unchecked")
	public static <V extends android.view.View> V view(Activity activity, String id) {
		// The id is looked up by name at run time; an unknown name gives id 0.
		return (V) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	public static int drawable(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "drawable", RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Clicks a button of the dialog and lets the main looper deliver the click. */
	public static void click(AlertDialog dialog, int which) throws Exception {
		dialog.getButton(which).performClick();
		// The 50 ms let click handlers posted to the looper run.
		settle(50);
	}

	/** Runs the job with the proxy pointed at a closed port, so no server answers. */
	public static void offline(Job job) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 and closing it gives a port nothing listens on, so connections are
		// refused at once.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		// Both schemes go through the proxy, so both are pointed at the closed port.
		System.setProperty("https.proxyPort", Integer.toString(closed.getLocalPort()));
		try {
			job.run();
		} finally {
			// Restored even when the job throws.
			System.setProperty("http.proxyPort", port);
			System.setProperty("https.proxyPort", port);
		}
	}
}
