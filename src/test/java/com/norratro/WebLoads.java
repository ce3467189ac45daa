package com.norratro;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test shadow of WebView that keeps every page a web view was asked to load, in order: "GET url"
 * or "POST url body" (Robolectric's own shadow keeps only the last URL and ignores postUrl).
 */
@Implements(WebView.class)
public class WebLoads extends ShadowWebView {
	/**
	 * Static, so it gathers the loads of every WebView in the JVM. Anyone iterating it must hold
	 * its lock.
	 */
	public static final List<String> LOADS = Collections.synchronizedList(new ArrayList<String>());

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		LOADS.add("GET " + url);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		// Goes through the parent's loadUrl so that the shadow's last URL also reflects posts. The
		// body is decoded with the platform default charset.
		super.loadUrl(url);
		LOADS.add("POST " + url + " " + new String(postData));
	}

	/** The loads so far that contain part, one a line. */
	public static String matching(String part) {
		StringBuilder sb = new StringBuilder();
		synchronized (LOADS) {
			for (String l : LOADS) {
				if (l.contains(part)) {
					sb.append(l).append('\n');
				}
			}
		}
		return sb.toString();
	}
}
