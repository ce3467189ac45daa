// Stand-in for Google Analytics v3 (outside analytics service): a property's tracker.
// send() merges the tracker's fields into the hit and hands it to GAServiceManager's local queue.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(String trackingId) {
		fields.put("trackingId", trackingId);
	}

	public void set(String key, String value) {
		if (value == null)
			fields.remove(key);
		else
			fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		GAServiceManager.getInstance().queue(hit);
	}
}
