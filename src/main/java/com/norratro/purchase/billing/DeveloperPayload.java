/*
 * Packs purchase parameters into a comma-separated developer payload string and parses such a
 * string back, optionally AES-encrypted and Base64-encoded. The PurchaseParams constructor builds
 * the string with buildPayload; the string constructor decrypts it if asked and splits it with
 * extractData5. Both use the same eight-field order: access token, item code, settlement type,
 * payment id, app id, social-game flag, coin-only flag, app key. A value containing a comma shifts
 * every later field when the string is parsed.
 */
package com.norratro.purchase.billing;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Developer payload
 * 
 */
final class DeveloperPayload {

	/**
	 * Holds the built or received string, in its encrypted form when encrypted is true.
	 */
	private String payload = ""; 
	private boolean encrypted = false;
	private String accessToken = "";
	private String itemCode = "";
	private String settlementType = "";
	private String paymentId = "";
	private String appId = "";
	private boolean socialGame = false;
	private boolean chargeCoinOnly = false;
	private String appKey = "";

	/**
	 * Fields missing from the string keep the defaults declared above.
	 */
	DeveloperPayload(String payloadStr, boolean encrypted) {
		BillingLog.logVerboseWithArgs("DeveloperPayload", payloadStr, encrypted);

		this.encrypted = encrypted;

		// If decryption fails, decrypt returns null and the split in extractData5 then throws a
		// NullPointerException out of this constructor.
		if (this.encrypted)
			this.payload = decrypt(payloadStr);
		else
			this.payload = payloadStr;

		extractData5();
	}

	DeveloperPayload(PurchaseParams params, boolean encrypted) {
		BillingLog.logVerboseWithArgs("DeveloperPayload", params, encrypted);

		this.encrypted = encrypted;

		this.accessToken = params.getAccessToken();
		// An empty token is written as the text "null", so parsing the payload back yields "null"
		// as the token rather than an empty field.
		if ("".equals(this.accessToken))
			this.accessToken = "null";
		this.itemCode = params.getItemCode();
		this.settlementType = params.getSettlementType();
		this.paymentId = params.getPaymentId();
		this.appId = params.getAppId();
		this.appKey = params.getAppKey();
        this.socialGame = params.isSocialGame();
        this.chargeCoinOnly = params.isChargeCoinOnly();

		buildPayload();
	}

	/**
	 * Encrypt string for developer payload
	 * 
	 * @param message developer payload original string
	 * @return encrypted string for using developer payload
	 */
	static String encrypt(String message) {
		BillingLog.logVerboseWithArgs("encrypt", message);

		String encrypted = null;
		try {
			String key = "AES_KEY_16_BYTES";

			// The key string's bytes in the platform default charset form the AES key; decrypt
			// uses the same key and transformation, so the two methods invert each other.
			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
			// The cipher text is Base64-encoded without line breaks; on any failure the error is
			// logged and null is returned.
			encrypted = Base64.encodeToString(cipher.doFinal(message.getBytes()), Base64.NO_WRAP);

		} catch (Exception e) {
		    BillingLog.logErrorWithThrowable("AES encrypt:", e);
		}

		return encrypted;
	}

	/**
	 * Decrypt string for developer payload
	 * 
	 * @param encstr developer payload encrypted string 
	 * @return developer payload original string
	 */
	static String decrypt(String encstr) {
		BillingLog.logVerboseWithArgs("decrypt", encstr);

		String decrypted = null;
		try {
			// Mirrors encrypt in reverse; malformed Base64, a wrong length or bad padding is
			// logged and yields null.
			byte bytes[] = Base64.decode(encstr, Base64.NO_WRAP);

			String key = "AES_KEY_16_BYTES";

			SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			// Decoded with the platform default charset, matching getBytes in encrypt.
			decrypted = new String(cipher.doFinal(bytes));
		} catch (Exception e) {
		    BillingLog.logErrorWithThrowable("AES dcrypt:", e);
		} 

		return decrypted;
	}

	/**
	 * Make developer payload using setting values.
	 */
	private void buildPayload() {
	    BillingLog.logVerboseIfVerbose( "makeDeveloperPayload" );

		// Join the parameters with ",".
		StringBuffer bufferPayload = new StringBuffer();
		// Booleans append as "true" or "false", which extractData5 reads back with
		// Boolean.parseBoolean. Example: token t, item i1, type s, payment p, app a, not social,
		// coin-only, key k gives "t,i1,s,p,a,false,true,k".
		bufferPayload.append(this.accessToken);
		bufferPayload.append(",");
		bufferPayload.append(this.itemCode);
		bufferPayload.append(",");
		bufferPayload.append(this.settlementType);
		bufferPayload.append(",");
		bufferPayload.append(this.paymentId);
		bufferPayload.append(",");
		bufferPayload.append(this.appId);
        bufferPayload.append(",");
        bufferPayload.append(this.socialGame);
        bufferPayload.append(",");
        bufferPayload.append(this.chargeCoinOnly);
        bufferPayload.append(",");
		bufferPayload.append(this.appKey);

		if (this.encrypted) {
			// When encrypted, payload becomes the Base64 cipher text, or null if encryption
			// failed.
			this.payload = DeveloperPayload.encrypt(bufferPayload.toString());
		} else {
			this.payload = bufferPayload.toString();
		}

		BillingLog.logVerbose("DeveloperPayload:" + bufferPayload.toString());
	}

	/**
	 * Extracts all the parameters from the payload.
	 */
	private void extractData5() {
	    BillingLog.logVerboseIfVerbose("extractData");
	    
		// Split the payload by "," into its parameters.
		String[] params = this.payload.split(",", -1);
		for (int i = 0; i < params.length; i++) {
			// Entries beyond the eighth are ignored; for the two flags, any text other than
			// "true", ignoring case, reads as false.
			switch (i) {
				case 0:
					this.accessToken = params[0];
					break;
				case 1:
					this.itemCode = params[1];
					break;
				case 2:
					this.settlementType = params[2];
					break;
				case 3:
					this.paymentId = params[3];
					break;
				case 4:
					this.appId = params[4];
					break;
                case 5:
                    this.socialGame = Boolean.parseBoolean(params[5]);
                    break;
                case 6:
                    this.chargeCoinOnly = Boolean.parseBoolean(params[6]);
                    break;
                case 7:
                    this.appKey = params[7];
                    break;

				default:
					break;
			}
		}

        BillingLog.logVerbose("DeveloperPayload extractData() mAccessToken:" + this.accessToken + " mItemCode:" + this.itemCode + " mSettlementType:"
                        + this.settlementType + " mPaymentId:" + this.paymentId + " mAppId:" + this.appId + " isSocialGame:" + this.socialGame
                        + " isChargeCoinOnly:" + this.chargeCoinOnly + " appKey:" + this.appKey);
	}


	/**
	 * Gets the payload.
	 *
	 * @return a payload
	 */
	String getPayload() {
		return payload;
	}

	/**
	 * Gets accessToken.
	 *
	 * @return the accessToken
	 */
	String getAccessToken() {
		return accessToken;
	}

	/**
	 * Gets Social Game flag.
	 *
	 * @return the socialGame
	 */
	boolean isSocialGame() {
		return socialGame;
	}

	/**
	 * Gets settlementType.
	 *
	 * @return the settlementType
	 */
	String getSettlementType() {
		return settlementType;
	}

	/**
	 * Gets itemCode.
	 *
	 * @return the itemCode
	 */
	String getItemCode() {
		return itemCode;
	}

	/**
	 * Gets paymentId.
	 *
	 * @return the paymentId
	 */
	String getPaymentId() {
		return paymentId;
	}

	@Override
	public String toString() {
		return this.payload;
	}
}
