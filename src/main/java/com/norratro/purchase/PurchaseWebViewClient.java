package com.norratro.purchase;

import android.content.Context;
import android.webkit.WebView;

import com.norratro.sns.JacketWebClient;
import com.norratro.utils.android.Logger;

class PurchaseWebViewClient extends JacketWebClient {
	final SocialPurchaseWebView webView;

	/**
	 * The constructor with a parent instance.
	 *
	 * @param webView the parent instance
	 * @param baseContext the context working as a base context
	 */
	public PurchaseWebViewClient(final SocialPurchaseWebView webView, final Context baseContext) {
		super(webView, baseContext);
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.logDebug("shouldOverrideUrlLoading() url:" + url);

		boolean result = false;
		// URLs with either SocialPurchaseWebView prefix are not loaded. They go to its handler as
		// message 458757 with the URL as obj. All other URLs are left to JacketWebClient.
		if (url.startsWith(SocialPurchaseWebView.lookupValueOne) || url.startsWith(SocialPurchaseWebView.lookupValueTwo)) {
			webView.handler.sendMessage(webView.handler.obtainMessage(458757, url));
			result = true;
		} else {
			result = super.shouldOverrideUrlLoading(view, url);
		}

		return result;
	}
}
