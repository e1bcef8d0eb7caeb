package com.belnenex.defender;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of the SDK. The cipher text is URL-safe Base64 without padding, so it goes into a URL
 * query unescaped and into one line of a file. encrypt_md5 keys AES with the MD5 of its key,
 * encrypt with the key's own bytes (zero-padded to 16), and the Context forms with the package
 * name of the app through encrypt_md5.
 */
public class CryptoManager {
	static final String TAG = "CryptoManager";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt_md5(String plain, String key) {
		// MD5 yields exactly 16 bytes for any key, which is the AES-128 key length.
		return run(Cipher.ENCRYPT_MODE, md5(key), plain);
	}

	public static String decrypt_md5(String cipher, String key) {
		return run(Cipher.DECRYPT_MODE, md5(key), cipher);
	}

	public static String encrypt(String key, String plain) {
		// The key's UTF-8 bytes are cut or zero-padded to 16: "abc" becomes 61 62 63 followed by
		// 13 zero bytes. Bytes past the 16th are ignored.
		return run(Cipher.ENCRYPT_MODE, Arrays.copyOf(key.getBytes(UTF8), 16), plain);
	}

	public static String decrypt(String key, String cipher) {
		return run(Cipher.DECRYPT_MODE, Arrays.copyOf(key.getBytes(UTF8), 16), cipher);
	}

	public static String encrypt(Context context, String plain) {
		return encrypt_md5(plain, context.getPackageName());
	}

	public static String decrypt(Context context, String cipher) {
		return decrypt_md5(cipher, context.getPackageName());
	}

	private static byte[] md5(String key) {
		try {
			return MessageDigest.getInstance("MD5").digest(key.getBytes(UTF8));
		} catch (Exception e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	// an empty text for a cipher text that does not decrypt with the key
	private static String run(int mode, byte[] key, String text) {
		try {
			// PKCS5 always adds padding, so cipher text rounds up to whole 16-byte blocks: 5 bytes
			// give 16, and 16 give 32.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			if (mode == Cipher.ENCRYPT_MODE)
				return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
			// URL_SAFE decoding accepts the unpadded text that encrypt produces.
			return new String(cipher.doFinal(Base64.decode(text, Base64.URL_SAFE)), UTF8);
		} catch (Exception e) {
			Log.d(TAG, "cipher failed: " + e);
			// Callers cannot tell a failure from an empty plain text, because both give "".
			return "";
		}
	}
}
