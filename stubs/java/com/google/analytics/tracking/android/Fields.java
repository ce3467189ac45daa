// Stand-in for Google Analytics v3 (outside analytics service): hit field names.
package com.google.analytics.tracking.android;

public class Fields {
	public static final String HIT_TYPE = "hitType";
	public static final String SCREEN_NAME = "screenName";

	public static String customDimension(int index) {
		return "dimension" + index;
	}
}
