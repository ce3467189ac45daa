/*
 * Callback pair that a caller fires for a first and a second action.
 */
package com.norratro.sns;

public interface ActionListener {
	public void onFirst();
	public void onSecond();
}
