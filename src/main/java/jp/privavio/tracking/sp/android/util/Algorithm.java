/*
 * Crypto passes each constant's name() straight into MessageDigest or Cipher lookups.
 */
package jp.privavio.tracking.sp.android.util;

/**
 * 暗号化・ハッシュ種別。
 */
public enum Algorithm {

	MD5, SHA, AES
}
