// Stand-in for the adbrix tracer SDK (outside ad service): keeps one random id per install.
package com.igaworks.adbrixtracersdk.standalone;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
	public static String sync(Context context) {
		SharedPreferences p = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		if (!p.contains("openudid"))
			p.edit().putString("openudid", UUID.randomUUID().toString()).commit();
		return p.getString("openudid", "");
	}
}
