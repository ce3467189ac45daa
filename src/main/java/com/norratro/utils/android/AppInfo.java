package com.norratro.utils.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Facts about the host application: its launcher activity, icons and name.
 */
public class AppInfo {

	/**
	 * The class name of this package's MAIN/LAUNCHER activity, or "" when it declares none.
	 */
	public static String getMainActivityName(Context context) {
		Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		// This lists the launchers of every installed app, so the results are filtered to this
		// package.
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(main, 0);
		for (ResolveInfo app : apps) {
			// The first launcher activity found wins when the package declares several.
			if (app.activityInfo.packageName.equals(context.getPackageName())) {
				return app.activityInfo.name;
			}
		}
		return "";
	}

	public static int getIconResId(Context context) {
		return context.getApplicationInfo().icon;
	}

	/**
	 * The status-bar icon: drawable ggee_statusbar_icon when the app has one, else the app icon.
	 */
	public static int getSmallIconResId(Context context) {
		// getIdentifier returns 0 when the package has no such drawable.
		int id = context.getResources().getIdentifier("ggee_statusbar_icon", "drawable", context.getPackageName());
		return (id != 0) ? id : getIconResId(context);
	}

	public static int getAppNameResId(Context context) {
		// This is 0 when the label is a literal string rather than a resource.
		return context.getApplicationInfo().labelRes;
	}
}
