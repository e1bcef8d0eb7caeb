// Stand-in for the game's sign-in service behind Cocos2dxActivity: it signs in with the device's
// first Google account, whose name is the player id; without one, sign-in fails.
package org.cocos2dx.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

class GameSignIn {
	private static String s_playerId = null;

	static boolean signIn(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		s_playerId = accounts.length > 0 ? accounts[0].name : null;
		return s_playerId != null;
	}

	static String getPlayerId() {
		return s_playerId;
	}
}
