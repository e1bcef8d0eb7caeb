// Stand-in for LG U+'s in-app library settings: the app id and the listener of the answers.
package com.feelingk.lguiab.vo;

import android.app.Activity;

import com.feelingk.lguiab.LguIAPLib;

public class IAPLibSetting {
	public final String appId;
	public final LguIAPLib.OnClientListener listener;

	public IAPLibSetting(Activity activity, String appId, String bpIp, String bpPort, boolean useTestServer, LguIAPLib.OnClientListener listener) {
		this.appId = appId;
		this.listener = listener;
	}
}
