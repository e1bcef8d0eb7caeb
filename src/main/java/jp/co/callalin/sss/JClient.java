/*
 * Hosts the game's native library inside a Cocos2d-x activity and wires in the shared SDK. The
 * static block loads the JClient library before any instance exists; onCreate keeps the screen on,
 * requests sensor landscape, initializes Main with the values from Const and m_sdkHandler, then
 * starts GCM on its channel. Flurry sessions open in onStart and close in onStop. Sign-in results
 * are forwarded to native code, with the player id on success.
 */
package jp.co.callalin.sss;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.belnenex.Main;
import com.belnenex.gcm.GCM;
import com.flurry.android.FlurryAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JClient extends Cocos2dxActivity {
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	static {
		System.loadLibrary("JClient");
	}

	// every result of the SDK arrives here as a Message
	private final Handler m_sdkHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Results are only logged; the handler runs on the main looper, so the SDK can send to
			// it from any thread.
			Log.d("mab", "SDK result what=" + msg.what + " arg1=" + msg.arg1 + " arg2=" + msg.arg2 + " obj=" + msg.obj);
		}
	};

	/******************************************************************************
	 * Activity Delegate
	 ******************************************************************************/
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set been keeping screen on, release wake lock while the activity is paused.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Gingerbread - set sensor landscape rotation
		if (Build.VERSION.SDK_INT >= ANDROID_BUILD_GINGERBREAD) {
			// The value 6 matches the platform's sensor landscape orientation constant, which is
			// defined here and requested only from API level 9, the level compared against above.
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// Receives the activity, m_sdkHandler for its results and every value from Const; the
		// returned SDK version is only logged.
		String sdkVer = Main.Init(this, m_sdkHandler, Const.GAME_ID, Const.APP_VER, Const.MARKET_TYPE, Const.APP_TYPE, Const.GCM_CODE,
				null, false, false, BuildConfig.DEBUG, null);
		Log.d("mab", "SDK " + sdkVer);
		GCM.InitializeGCM(Const.GCM_CHANNEL);
	}

	@Override
	protected void onStart() {
		super.onStart();

		//flurry start
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		//flurry end
		FlurryAgent.onEndSession(this);
	}

	/******************************************************************************
	 * Sign-in callbacks
	 ******************************************************************************/
    @Override
    public void onSignInFailed() {
    	Log.d("mab", "MainActivity.onSignInFailed()");
    	nativeGGOnSignFail();
    }

    @Override
    public void onSignInSucceeded() {
    	Log.d("mab", "MainActivity.onSignInSuccedded()");
		// getPlayerId comes from the base activity, and the id is handed to native code as the
		// sign-in result.
		String uid = getPlayerId();
		nativeGGOnSignSuccess(uid);
    }
}
