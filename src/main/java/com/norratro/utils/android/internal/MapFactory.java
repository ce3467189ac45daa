/*
 * Returns a new empty raw HashMap on each call, so callers never share one.
 */
package com.norratro.utils.android.internal;

import java.util.HashMap;
import java.util.Map;

public class MapFactory {

	public static Map newMap() {
		return new HashMap();
	}
}
