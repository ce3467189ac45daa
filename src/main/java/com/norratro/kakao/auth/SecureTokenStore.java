/*
 * Encrypts and decrypts token strings with AesCipher, using the key from getSignatureKey.
 * Plaintext is handled as UTF-8 bytes and ciphertext is stored as Base64 text. Both methods
 * swallow errors and return an empty string.
 */
package com.norratro.kakao.auth;

import android.content.Context;

import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Decoder;
import com.norratro.utils.Base64Encoder;
import com.norratro.utils.MetaDataReader;

public final class SecureTokenStore extends MetaDataReader
{
	static String decrypt(Context context, String src)
	{
		String result = "";
		try
		{
			Base64Decoder decoder = new Base64Decoder();
			byte[] value = decoder.decode(src);
			// This must be the same key that encrypt used, or every stored token decrypts to an
			// empty string.
			byte[] key = getSignatureKey(context);
			result = new String(AesCipher.decrypt(value, key), "UTF-8");
			return result;
		}
		catch(Exception e)
		{
		}
		return result;
	}

	/**
	 * The pair of decrypt: AES with the signature key, then Base64. Any failure yields "".
	 */
	static String encrypt(Context context, String src)
	{
		try
		{
			return new Base64Encoder().encode(AesCipher.encrypt(src.getBytes("UTF-8"), getSignatureKey(context)));
		}
		catch(Exception e)
		{
		}
		return "";
	}
}
