/*
 * Receives one string result, such as a web purchase page's outcome.
 */
package com.norratro;

public interface ValueCallback {
	public void onValue(String resultStr);
}
