// Stand-in for the adbrix tracer SDK (outside ad service): dp and sp to pixels.
package com.igaworks.adbrixtracersdk.cpe;

import android.content.Context;
import android.util.TypedValue;

public class CPEConstant {
	public static int calculateDpSize(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int calculateTextSize(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
}
