package com.norratro.utils.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Decoder;
import com.norratro.utils.Base64Encoder;

/**
 * String preferences kept encrypted at rest in a FilePreferences file. Each value is AES-encrypted
 * with the caller's secret (16, 24 or 32 chars) and stored as Base64. A missing key, or one that
 * does not decrypt with the secret, reads as "".
 */
public class PrefReader {
	private static final String DEFAULT_NAME = "ggee_pref";

	public static String read(Context context, String key, String secret) {
		return read(context, key, secret, DEFAULT_NAME);
	}

	public static String read(Context context, String key, String secret, String prefName) {
		try {
			String stored = open(context, prefName).getString(key, "");
			// A missing key reads as the "" default, so decryption is skipped.
			if (stored.length() == 0) {
				return "";
			}
			// The UTF-8 bytes of the secret are the AES key, so they must total 16, 24 or 32. A
			// non-ASCII character counts as more than one byte.
			byte[] plain = AesCipher.decrypt(new Base64Decoder().decode(stored), secret.getBytes("UTF-8"));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			Logger.logInfo("PrefReader read error:" + key);
			return "";
		}
	}

	public static void write(Context context, String key, String value, String secret) {
		write(context, key, value, secret, DEFAULT_NAME);
	}

	public static void write(Context context, String key, String value, String secret, String prefName) {
		try {
			byte[] enc = AesCipher.encrypt(value.getBytes("UTF-8"), secret.getBytes("UTF-8"));
			open(context, prefName).edit().putString(key, new Base64Encoder().encode(enc)).commit();
		} catch (Exception e) {
			// A failed encryption is only logged, and the earlier stored value stays.
			Logger.logInfo("PrefReader write error:" + key);
		}
	}

	/**
	 * Removes every value of the default store.
	 */
	public static void clear(Context context) {
		// Only the default store is cleared; stores opened by name keep their values.
		open(context, DEFAULT_NAME).edit().clear().commit();
	}

	private static SharedPreferences open(Context context, String prefName) {
		return FilePreferences.getSharedPreferences(prefName, Context.MODE_PRIVATE, context);
	}
}
