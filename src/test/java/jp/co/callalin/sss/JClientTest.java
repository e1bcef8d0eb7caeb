/*
 * Launches JClient under Robolectric and checks what the launch leaves behind: window flags,
 * orientation, the SDK's Main fields, and lines in Robolectric's captured log for the Flurry
 * session start and end and for the cocos2d-x sign-in callback.
 */
package jp.co.callalin.sss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.WindowManager;

import com.belnenex.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JClientTest {

	/**
	 * True only if a line under the tag equals the message exactly; a line that merely contains it
	 * does not count.
	 */
	static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.equals(msg))
				return true;
		return false;
	}

	@Test
	public void launchInitialisesTheSdkAndReportsAFailedSignIn() {
		ActivityController<JClient> controller = Robolectric.buildActivity(JClient.class).create().start().resume();
		JClient client = controller.get();

		assertTrue((client.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(JClient.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, client.getRequestedOrientation());
		assertSame(client, Main.GetMainActivity());
		assertEquals(Const.APP_VER, Main.APP_VER);
		assertEquals(Const.GAME_ID, Main.GAME_ID);
		assertTrue(logged("FlurryAgent", "onStartSession jp.co.callalin.sss.JClient key=YOUR_FLURRY_API_KEY"));
		// This test adds no account, and the launch must log the failed sign-in.
		assertTrue(logged("cocos2d-x", "nativeGGOnSignFail"));

		controller.pause().stop();
		assertTrue(logged("FlurryAgent", "onEndSession jp.co.callalin.sss.JClient key=YOUR_FLURRY_API_KEY"));
	}

	@Test
	public void signInHandsThePlayerIdToTheEngine() {
		// The account is added before create(), so it is in place when the activity starts signing
		// in.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("player@example.com", "com.google"));
		Robolectric.buildActivity(JClient.class).create().start();
		assertTrue(logged("cocos2d-x", "nativeGGOnSignSuccess player@example.com"));
	}
}
