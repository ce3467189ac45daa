/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook): a sign-in and sharing service that can't
 * be had here. Only the members this project calls exist.
 */
package com.facebook;

import android.content.Context;

public final class Settings {
	/** Records, once per app id, that this install was announced (the stand-in keeps it in preferences). */
	public static void publishInstallAsync(Context context, String applicationId) {
		final Context app = context.getApplicationContext();
		final String key = "installed_" + applicationId;
		new Thread(() -> {
			android.content.SharedPreferences prefs = app.getSharedPreferences("facebook_standin", Context.MODE_PRIVATE);
			if (!prefs.contains(key)) prefs.edit().putLong(key, System.currentTimeMillis()).commit();
		}).start();
	}
}
