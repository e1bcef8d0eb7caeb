// Stand-in for LG U+'s ARM licence service: the licence server is not to be had, so every check
// is refused (connected, result code other than 1) and reported to the listener on the main
// thread.
package com.lgt.arm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LGUArmManager {
	public int netState;
	public int resCode;
	public String resMsg;

	private LGUArmListener m_listener;

	public LGUArmManager(Context context) {
	}

	public void setArmListener(LGUArmListener listener) {
		m_listener = listener;
	}

	public void ARM_Plugin_ExecuteARM(final String armCode) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				netState = 1;
				resCode = 0;
				resMsg = "ARM licence refused (" + armCode + ")";
				m_listener.onArmResult();
			}
		});
	}
}
