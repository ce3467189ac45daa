/*
 * Process-wide singleton holding one ActivityHook; setListener replaces any previous hook and
 * getListener may return null.
 */
package com.norratro;

public class HookRegistry {

	private static HookRegistry instance = new HookRegistry();
	ActivityHook listener = null;
	private HookRegistry(){
	}
	
	static HookRegistry getInstance() {
		return instance;
	}
	
	void setListener(ActivityHook listener) {
		this.listener = listener;
	}
	
	ActivityHook getListener() {
		return listener;
	}
}
