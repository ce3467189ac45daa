/*
 * Hashes strings with MD5 or SHA, and encrypts them with AES, returning lowercase hex or
 * ByteEncoder text. Each public method returns null for null or empty input before reaching digest
 * or encryptBytes. Those two wrap checked failures in RuntimeException.
 */
package jp.privavio.tracking.sp.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Crypto。
 */
public final class Crypto {

	/**
	 * MD5ハッシュ処理。
	 */
	public static String md5(String source) {
		if (source == null || source.length() == 0) {
			return null;
		}
		return digest(Algorithm.MD5, source);
	}

	private static String digest(Algorithm algorithm, String source) {
		// getBytes uses the platform default charset, so for non-ASCII input the digest depends on
		// that charset.
		byte[] sourceBytes = source.getBytes();
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance(algorithm.name());
			digest.update(sourceBytes);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		byte[] digestBytes = digest.digest();

		return toHex(digestBytes);
	}

	private static String toHex(byte[] bytes) {
		StringBuffer destination = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Each byte is masked to 0..255 and padded to two hex digits, so 0x0A gives "0a" and
			// -1 gives "ff".
			if ((bytes[i] & 0xff) < 0x10) {
				destination.append("0" + Integer.toHexString(bytes[i] & 0xff));

			} else {
				destination.append(Integer.toHexString(bytes[i] & 0xff));
			}
		}

		return destination.toString();
	}

	private static byte[] encryptBytes(Algorithm algorithm, String key,
			String text) {
		try {
			// The algorithm name serves as both the key-spec algorithm and the Cipher
			// transformation. The key string's bytes must have a valid AES key length or init
			// throws.
			SecretKeySpec spec = new SecretKeySpec(key.getBytes(), algorithm.name());
			Cipher cipher = Cipher.getInstance(algorithm.name());
			cipher.init(Cipher.ENCRYPT_MODE, spec);
			byte[] bytes = cipher.doFinal(text.getBytes());
			return bytes;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * SHAハッシュ処理。
	 */
	public static String sha(String source) {
		if (source == null || source.length() == 0) {
			return null;
		}
		// Under the name "SHA", MessageDigest gives SHA-1, so the result is 40 hex characters.
		return digest(Algorithm.SHA, source);
	}

	/**
	 * AES暗号処理(16進文字列)。
	 */
	public static String aesEncryptHex(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		// The cipher output bytes are hex-encoded, and each input byte block adds 32 hex
		// characters.
		return toHex(encryptBytes(Algorithm.AES, "AES_KEY_16_BYTES", text));
	}

	/**
	 * AES暗号処理。
	 */
	public static String aesEncrypt(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		return ByteEncoder.encode(encryptBytes(Algorithm.AES, "AES_KEY_16_BYTES", text));
	}

}
