package com.belnenex.billing.google.util;

/**
 * Outcome of an in-app billing call: a Play billing response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The code is appended: ("Success", 0) gives "Success (response: 0)".
		mMessage = message + " (response: " + response + ")";
	}

	public int getResponse() { return mResponse; }
	/**
	 * Only 0 counts as success; every other code, negative or positive, is a failure.
	 */
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + mMessage; }
}
