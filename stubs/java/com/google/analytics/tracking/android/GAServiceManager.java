// Stand-in for Google Analytics v3 (outside analytics service): holds hits until dispatched;
// a dispatch writes each hit to the log (tag "GAV3").
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public static GAServiceManager getInstance() {
		return instance;
	}

	synchronized void queue(Map<String, String> hit) {
		hits.add(hit);
	}

	public synchronized void dispatchLocalHits() {
		for (Map<String, String> hit : hits)
			Log.i("GAV3", "hit " + hit);
		hits.clear();
	}
}
