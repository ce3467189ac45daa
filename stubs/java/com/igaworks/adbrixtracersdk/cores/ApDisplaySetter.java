// Stand-in for the adbrix tracer SDK (outside ad service): screen size helper.
package com.igaworks.adbrixtracersdk.cores;

import android.content.Context;
import android.util.DisplayMetrics;

public class ApDisplaySetter {
	public static DisplayMetrics getDisplayXY(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
