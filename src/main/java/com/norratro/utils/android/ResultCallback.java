/*
 * Takes one untyped result; HandlerCallbackTask calls it on the handler's thread.
 */
package com.norratro.utils.android;

public interface ResultCallback {
	void onResult(Object result);
}
