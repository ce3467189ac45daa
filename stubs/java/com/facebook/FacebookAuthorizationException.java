/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook): a sign-in and sharing service that can't
 * be had here. Only the members this project calls exist.
 */
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
