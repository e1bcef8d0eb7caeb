// Stand-in for the cocos2d-x engine's activity (the game's native engine and its libJClient are
// not to be had). It keeps the activity life cycle, signs in through the sign-in stand-in on
// start and takes the engine's native calls as log lines.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {
	static final String TAG = "cocos2d-x";

	@Override
	protected void onStart() {
		super.onStart();
		if (GameSignIn.signIn(this))
			onSignInSucceeded();
		else
			onSignInFailed();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public String getPlayerId() {
		return GameSignIn.getPlayerId();
	}

	public void nativeGGOnSignFail() {
		Log.d(TAG, "nativeGGOnSignFail");
	}

	public void nativeGGOnSignSuccess(String uid) {
		Log.d(TAG, "nativeGGOnSignSuccess " + uid);
	}
}
