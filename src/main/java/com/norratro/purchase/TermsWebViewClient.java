/*
 * Drives the web view of TermsActivity. A page that loads without error is revealed and focused
 * once it finishes. A page that hit a load error hides the progress area and shows network error
 * dialog 1000. The loadSucceeded flag links these callbacks: it is reset when a page starts and
 * cleared by onReceivedError. Links with an http, https or file scheme stay in the web view, and
 * any other scheme is handed to other apps through ACTION_VIEW.
 */
package com.norratro.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.norratro.GgeeSdk;
import com.norratro.utils.CachingWebViewClient;
import com.norratro.utils.android.Logger;

class TermsWebViewClient extends CachingWebViewClient {
	final TermsActivity activity;
	/**
	 * Set false by a load error and back to true when the next page starts.
	 */
	boolean loadSucceeded = true;

	TermsWebViewClient(final TermsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (loadSucceeded) {
			activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_area")).setVisibility(View.GONE);
			view.setVisibility(View.VISIBLE);
			view.requestFocus(View.FOCUS_DOWN);
		} else {
			activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_area")).setVisibility(View.GONE);
			ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.NETWORK_COMMUNICATION));
			activity.showDialog(1000);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		loadSucceeded = true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		loadSucceeded = false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		Logger.logDebug("shouldOverrideUrlLoading:" + url);
		boolean result = false;
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://")) {
			result = super.shouldOverrideUrlLoading(view, url);
		} else {
			// If starting the other app throws, the exception is swallowed, yet the URL is still
			// reported as handled so the web view does not load it.
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (Exception e) {
				//ignore
			}
			result = true;
		}

		return result;
	}
}
