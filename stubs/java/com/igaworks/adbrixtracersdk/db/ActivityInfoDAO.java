// Stand-in for the adbrix tracer SDK (outside ad service): activities kept for the referral call.
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;

import java.util.ArrayList;

public class ActivityInfoDAO {
	private static final String NAME = "activityForReferral";

	public static ArrayList getActivityInfoForReferral(Context context) {
		return PrefsList.drain(context, NAME);
	}

	public static void addActivityInfoForReferral(Context context, String key, String json) {
		PrefsList.put(context, NAME, key, json);
	}

	public static void restoreReferralTrackingInfo(Context context, ArrayList items) {
		for (int i = 0; items != null && i < items.size(); i++)
			PrefsList.put(context, NAME, System.currentTimeMillis() + "_" + i, (String) items.get(i));
	}
}
