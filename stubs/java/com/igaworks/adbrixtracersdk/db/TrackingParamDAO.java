// Stand-in for the adbrix tracer SDK (outside ad service): takes the queued activities
// (prefs "activityForTracking") and impressions (prefs "impressionForTracking") for a request.
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;

import java.util.ArrayList;

public class TrackingParamDAO {
	public static ArrayList getActivityListParam(Context context, String group, String activity, long sessionMs) {
		return PrefsList.drain(context, "activityForTracking");
	}

	public static ArrayList getImpListParam(Context context) {
		return PrefsList.drain(context, "impressionForTracking");
	}

	public static int getActivityCount(Context context) {
		return context.getSharedPreferences("activityForTracking", Context.MODE_PRIVATE).getAll().size();
	}
}
