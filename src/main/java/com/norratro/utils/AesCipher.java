package com.norratro.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) over byte arrays. The key is the raw 16, 24 or 32 bytes. Failures are
 * thrown unchecked.
 */
public class AesCipher {

	public static byte[] encrypt(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			// Output is padded to the next multiple of 16 bytes: 5 bytes in give 16 out, and 16 in
			// give 32.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			// A key of the wrong length or bad padding on decrypt ends up here.
			throw new IllegalArgumentException("AES failed: " + e, e);
		}
	}
}
