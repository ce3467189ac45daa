/*
 * Drives the web view of WebPurchaseActivity like the terms client, with two differences. A
 * finished page is revealed only while the activity's purchaseTask is null. activity.pageFinished
 * records whether the current page has finished loading. On a load error, network error dialog
 * 1000 is shown without hiding the progress area here.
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

class WebPurchaseWebClient extends CachingWebViewClient {
	final WebPurchaseActivity activity;
	/**
	 * Set false by a load error and back to true when the next page starts.
	 */
	boolean loadSucceeded = true;

	WebPurchaseWebClient(final WebPurchaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.logDebug("MyWebViewClient:onPageFinished():url=" + url);
		if (loadSucceeded) {
			// While a purchase task exists, the progress area stays up and the page stays hidden.
			if (activity.purchaseTask == null) {
				activity.findViewById(GgeeSdk.getInstance().lookupInt("R.id.ggee_progressbar_area")).setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				view.requestFocus(View.FOCUS_DOWN);
			}
		} else {
			ErrorCodes.setErrorCode2(ErrorCodes.createErrorCodeInternal2(ExtraErrorCode.NETWORK_COMMUNICATION));
			activity.showDialog(1000);
		}
		// Set after both outcomes, so pageFinished is true even when the load failed.
		activity.pageFinished = true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		loadSucceeded = true;
		activity.pageFinished = false;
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
			// Non-web schemes go to other apps. A failure to start one is swallowed, and the URL
			// still counts as handled.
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
