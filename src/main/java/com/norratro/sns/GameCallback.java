/*
 * Declares the events a web view reports back, each of which the controller maps onto one of its
 * own actions.
 */
package com.norratro.sns;

public interface GameCallback {
	public void onNetworkError();
	public void onLaunchRequest(final String type, final String url, final String json);
	public void onFinish();
	public void onExit();
	public void onMenuClick();
	public void onStart();
	public void onUpdate();
}
