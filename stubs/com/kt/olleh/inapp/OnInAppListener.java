// Stand-in for KT olleh's in-app purchase listener.
package com.kt.olleh.inapp;

import com.kt.olleh.inapp.net.Response;

/**
 * Callbacks through which purchase answers arrive.
 */
public interface OnInAppListener {
	void OnResultPurchase(String tr_id, String app_id, String di_id);
	void OnResultAPI(String api, Response data);
	void OnResultOLDAPI(String code, String message);
	void OnResultFileURL(String code, String url);
	void OnError(String errorCode, String message);
}
