// Stand-in for KT olleh's app protection (ARM) service: the licence server is not to be had, so
// every app fails verification (-1, an illegal copy).
package com.kt.olleh.protection;

import android.content.Context;

public class ProtectionService {
	public static ProtectionService getProtection() {
		return new ProtectionService();
	}

	public int verifyApp(Context context) {
		return -1;
	}
}
