package com.norratro.sns;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Test shadow: postUrl really sends the form to the server (the stand-in) and then reports the
 * page as started and finished to the web view client, as a device's WebView does.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
	@RealObject
	private WebView real;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(postData);
			}
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			// A failed post fails the test instead of being hidden as a page error.
			throw new AssertionError("post to " + url, e);
		}
		// Callbacks run synchronously after the post, in started-then-finished order, so code
		// waiting on onPageFinished proceeds.
		WebViewClient client = getWebViewClient();
		if (client != null) {
			client.onPageStarted(real, url, null);
			client.onPageFinished(real, url);
		}
	}
}
