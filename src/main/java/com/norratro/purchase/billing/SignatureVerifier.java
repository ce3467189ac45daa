/*
 * Checks purchase data against a Base64 signature using SHA1withRSA and an RSA public key. A key
 * set through setSignatureBase64 is kept as Base64 text in a static field and decoded again on
 * each check; until one is set, an embedded key is used. verifyPurchase rejects null data or an
 * empty signature before any key work, and verify turns crypto exceptions into false.
 */
package com.norratro.purchase.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

final class SignatureVerifier
{
	/**
	 * Base64 text of the key from setSignatureBase64; null means the embedded key is used.
	 */
	private static String publicKey = null;

	static void setSignatureBase64(String publicKeyBase64) {
		BillingLog.logVerboseWithArgs("SetSignatureBase64 start", publicKeyBase64);
		// The key is decoded first, so a malformed key throws IllegalArgumentException here and
		// the stored key stays unchanged.
		generatePublicKey(publicKeyBase64);
		publicKey = publicKeyBase64;
		BillingLog.logVerboseIfVerbose("SetSignatureBase64 end");
	}

	static boolean verifyPurchase(String publicKeyBase64, String data, String signature) {
		BillingLog.logVerboseWithArgs("verifyPurchase start", publicKeyBase64, data, signature);
		if (data == null) {
			BillingLog.logVerbose("data is null");
			BillingLog.logVerboseIfVerbose("verifyPurchase end false");
			return false;
		}

		if (TextUtils.isEmpty(signature)) {
			BillingLog.logVerbose("signature is empty");
			BillingLog.logVerboseIfVerbose("verifyPurchase end false");
			return false;
		}

		{
			PublicKey argKey = null;
			PublicKey key;
			
			// Any exception while building the argument key leaves argKey null instead of ending
			// the check.
			try {
				argKey = generatePublicKey(publicKeyBase64);
			} catch (Exception e) {
				// an unusable argument key is treated as absent
			}

			// The embedded key applies only while no key has been stored through
			// setSignatureBase64.
			if (publicKey == null) {
				key = generatePublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0ngAUWSoP2gQqdwQvdoheFPRDxIOoG7sdNmOX0//sNR813g5WEKNu6Kiu2OPL9NM9NkbnMxruXxRZdax0jZH5qgSP3+u14KROKfR+zTtErDQQMU0gcESZDP160dno5wB6l41zmtpObRWc96HvVOeZmY113/YxmJ3+U68vkhH78nooGUqeImSNP2s5tItvWKpHhso7TFkD1VX2xrfYk8ufRv8s7aHvN8vU3uhGUi9yvO3ij5ak9UEgbu1EhFMn2VRlwy8ubaeVJt8OZU0KmWglnZwqs33h6LDzuHfsjYHJ3/Mg87Pc9Z+HwUp6ZqNb95QCxY6E21FKAIY7C3ZdnbJUQIDAQAB");
			} else {
				key = generatePublicKey(publicKey);
			}
			
			if (argKey != null && argKey.equals(key)) {
				BillingLog.logError("BASE64 PublicKey Error");
				BillingLog.logVerboseIfVerbose("verifyPurchase end false");
				return false;
			}
			if (!verify(key, data, signature)) {
				BillingLog.logDebug("signature does not match data.");
				BillingLog.logVerboseIfVerbose("verifyPurchase end false");
				return false;
			}
		}
		BillingLog.logVerboseIfVerbose("verifyPurchase end true");
		return true;
	}

	private static boolean verify(PublicKey key, String data, String signature) {
		BillingLog.logVerboseWithArgs("verify start ", key, data, signature);
		boolean j;

		try {
			// SHA1withRSA hashes the data with SHA-1 and checks the RSA signature over that hash.
			Signature sig = java.security.Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes encodes with the platform default charset.
			sig.update(data.getBytes());
			// Flag 2 is Base64.NO_WRAP; the decoded bytes are the raw signature.
			if (!sig.verify(Base64.decode(signature, 2))) {
				BillingLog.logVerbose("Signature verification failed.");
				BillingLog.logVerboseIfVerbose("verify end false");
				j = false;
				return j;
			}

			BillingLog.logVerboseIfVerbose("verify end true");
			j = true;
			return j;
		} catch (NoSuchAlgorithmException e) {
			BillingLog.logError("NoSuchAlgorithmException.");
		} catch (InvalidKeyException e) {
			BillingLog.logError("Invalid key specification.");
		} catch (SignatureException e) {
			BillingLog.logError("Signature exception.");
		}

		BillingLog.logVerboseIfVerbose("verify end false");
		{
			j = false;
		}
		return j;
	}

	/**
	 * Decodes Base64 text into an X.509 key spec and builds an RSA public key from it. A missing
	 * algorithm becomes RuntimeException and a malformed key becomes IllegalArgumentException, so
	 * callers need no throws clause.
	 */
	private static PublicKey generatePublicKey(String encodedPublicKey) {
		BillingLog.logVerboseWithArgs("generatePublicKey start ", encodedPublicKey);
		try {
			byte[] decodedPublicKey = Base64.decode(encodedPublicKey, 2);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			BillingLog.logVerboseIfVerbose("generatePublicKey end ");
			return keyFactory.generatePublic(new X509EncodedKeySpec(decodedPublicKey));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			BillingLog.logError("Invalid key specification.");
			throw new IllegalArgumentException(e);
		}
	}
}
