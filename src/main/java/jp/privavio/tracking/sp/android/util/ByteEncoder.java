/*
 * Base64-encodes bytes on one line, keeping = padding and adding no line breaks.
 */
package jp.privavio.tracking.sp.android.util;

import android.util.Base64;

/**
 * バイト列の文字列化(Base64)。
 */
public final class ByteEncoder {

	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

}
