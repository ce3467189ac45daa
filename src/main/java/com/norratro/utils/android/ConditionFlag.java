/*
 * Lets one thread wait until another reports a yes-or-no result: setOpen stores the value, then
 * releases any thread blocked in waitForOpen.
 */
package com.norratro.utils.android;

import android.os.ConditionVariable;

public final class ConditionFlag {
	ConditionVariable	readyCondition	= new ConditionVariable();
	public boolean	opened;

	public void setOpen(boolean open) {
		this.opened = open;
		this.readyCondition.open();
	}

	public boolean waitForOpen() {
		// Blocks until the first setOpen call; nothing here closes the condition again, so later
		// calls return at once with the latest value.
		this.readyCondition.block();
		return this.opened;
	}
}
