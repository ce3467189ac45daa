// Stand-in for the adbrix tracer SDK (outside ad service): a prefs file used as a queue,
// values taken in key order (keys start with the epoch ms).
package com.igaworks.adbrixtracersdk.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

class PrefsList {
	static ArrayList<String> drain(Context context, String name) {
		SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		ArrayList<String> items = new ArrayList<String>();
		for (Object v : new TreeMap<String, Object>(p.getAll()).values())
			items.add(String.valueOf(v));
		p.edit().clear().commit();
		return items;
	}

	static void put(Context context, String name, String key, String value) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
