package com.belnenex;

import java.nio.charset.Charset;

/**
 * Base64 of the SDK (RFC 4648, standard alphabet, padded). Utils.Base64Encode and
 * Utils.Base64Decode wrap it; decode gives the decoded bytes back as UTF-8 text.
 */
public class Base64 {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * NO_WRAP gives one line with no line breaks, the same text as the JDK's standard encoder (see
	 * UtilsTest).
	 */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/**
	 * Bytes that are not valid UTF-8 come back as replacement characters, not as an error.
	 */
	public static String decode(byte[] data) {
		return new String(android.util.Base64.decode(data, android.util.Base64.DEFAULT), UTF8);
	}
}
