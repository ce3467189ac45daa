/*
 * Wrappers over URLEncoder and URLDecoder that default to UTF-8 and return "" for null or empty
 * input.
 */
package jp.privavio.tracking.sp.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URLエンコード/URLデコードユーティリティ。
 */
public final class UrlCodec {

	/**
	 * UTF-8エンコード(URL用)。
	 */
	public static String encode(String source) {
		return encode(source, "UTF-8");
	}

	/**
	 * Charsetエンコード(URL用)。
	 */
	public static String encode(String source, String charset) {
		String result = "";

		if (source != null && source.length() != 0) {

			try {
				// This is form encoding, so "a b/c" becomes "a+b%2Fc".
				result = URLEncoder.encode(source, charset);
			} catch (UnsupportedEncodingException e) {
				// An unknown charset name surfaces as an unchecked exception.
				throw new RuntimeException(e);
			}

		}

		return result;
	}

	/**
	 * UTF-8デコード。
	 */
	public static String decode(String encoded) {
		return decode(encoded, "UTF-8");
	}

	/**
	 * Charsetデコード。
	 */
	public static String decode(String source, String charset) {
		String result = "";

		if (source != null && source.length() != 0) {

			try {
				// This reverses encode, so "a+b%2Fc" becomes "a b/c" again.
				result = URLDecoder.decode(source, charset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}

		}

		return result;
	}

}
