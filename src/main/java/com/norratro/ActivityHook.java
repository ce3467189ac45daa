/*
 * Receives an activity's create, pause, resume and destroy events; HookRegistry holds one
 * registered instance.
 */
package com.norratro;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityHook {
	public abstract void onPause();
	public abstract void onCreateWithBundle(Bundle savedInstanceState, Activity activity);
	public abstract void onResume();
	public abstract void onDestroy();
}
