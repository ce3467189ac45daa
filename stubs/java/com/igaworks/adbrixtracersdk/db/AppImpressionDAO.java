// Stand-in for the adbrix tracer SDK (outside ad service): the first-start mark ("fts").
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.content.SharedPreferences;

public class AppImpressionDAO {
	public static SharedPreferences getSharedPreferencesForFirstStart(Context context) {
		return context.getSharedPreferences("appFirstStart", Context.MODE_PRIVATE);
	}

	public static void addFirstStartToSP(Context context) {
		getSharedPreferencesForFirstStart(context).edit().putLong("fts", System.currentTimeMillis()).commit();
	}
}
