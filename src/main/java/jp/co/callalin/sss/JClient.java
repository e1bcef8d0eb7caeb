package jp.co.callalin.sss;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JClient extends Cocos2dxActivity {
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE = 6;

	static {
		System.loadLibrary("JClient");
	}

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
			setRequestedOrientation(SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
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
		String uid = getPlayerId();
		nativeGGOnSignSuccess(uid);
    }
}
