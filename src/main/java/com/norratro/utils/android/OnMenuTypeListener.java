package com.norratro.utils.android;

/**
 * Gives the menu type of the game whose data GGEEMenuVersion verifies.
 */
public interface OnMenuTypeListener {
	/**
	 * GGEEMenuVersion reads this once per verify, only for its debug log.
	 */
	public int getMenuType();
}
