/*
 * Base for Twitter backends: subclasses carry out the token request, credential check, posting and
 * callback parsing that TwitterManager delegates to. loadKeys fills the consumer key and secret
 * from two string resources that hold Base64 text of AES-encrypted values. Subclasses read the
 * results back through the protected getters.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.content.Intent;

import com.norratro.utils.AesCipher;
import com.norratro.utils.Base64Decoder;
import com.norratro.utils.android.Logger;

import java.io.IOException;

import twitter4j.TwitterException;

public abstract class TwitterProvider {
	
	private String consumerKey;
	
	private String consumerSecret;
	
	public abstract int requestToken(Context context, String backUrl);
	
	public abstract boolean verifyCredentials(Context context, String token, String tokenSecret) throws TwitterException;
	
	public abstract boolean tweet(Context context, String token, String secretToken, final String msg, final String url) throws IOException, TwitterException;
	
	public abstract String[] parseAuthResult(Context context, Intent intent) throws TwitterException;

	
	protected String getConsumerKey() {
		return consumerKey;
	}

	protected String getConsumerSecret() {
		return consumerSecret;
	}
	
	protected void loadKeys(Context context, int consumerKey, int consumerSecret) {
		// A zero resource id means none was given, and both keys keep their previous values.
		if (consumerKey == 0 || consumerSecret == 0) {
			return;
		}
		try {
			 String encodedConsumerKey = context.getString(consumerKey);
			 String encodedConsumerSecret = context.getString(consumerSecret);
			 Base64Decoder base64Decoder = new Base64Decoder();
			 byte[] decodedConsumerKey = base64Decoder.decode(encodedConsumerKey);
			 byte[] decodedConsumerSecret = base64Decoder.decode(encodedConsumerSecret);
			 // Both values are decrypted with the same fixed key bytes. If the secret fails after
			 // the key succeeded, the key is already set while the secret keeps its old value.
			 byte[] dConsumerKey = AesCipher.decrypt(decodedConsumerKey, "CONSUMER_KEY_AES".getBytes());
			 this.consumerKey = new String(dConsumerKey, "UTF-8");
			 byte[] dConsumerSecret = AesCipher.decrypt(decodedConsumerSecret, "CONSUMER_KEY_AES".getBytes());
			 this.consumerSecret = new String(dConsumerSecret, "UTF-8");
			 Logger.logPlaceholder("mConsumer:***");
			 Logger.logPlaceholder("mConsumerSecret:***");
		} catch (Exception e) {
			Logger.logErrorException("TwitterInterface error", e);
		}
	}

}
