/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook): a sign-in and sharing service that can't
 * be had here. Only the members this project calls exist.
 */
package com.facebook;

public enum SessionState {
	/**
	 * The SDK has more states than these four, such as CLOSED and CLOSED_LOGIN_FAILED.
	 */
	CREATED, OPENING, OPENED, FAILED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == FAILED;
	}
}
