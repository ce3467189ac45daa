package com.norratro.utils.android;

/**
 * Result of GGEEMenuVersion.verify: 0 when the game data is in place, else an error.
 */
public interface OnVersionListener {
	/**
	 * obj is the verifier that ran; result is 1 when the data directory is missing.
	 */
	public void onVersionResult(GGEEMenuVersion obj, int result);
}
