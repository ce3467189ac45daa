/*
 * Web client for a SocialGameWebView that logs page events and lets the view decide which URLs it
 * handles itself. On an unrecoverable error it shows a localized bundled error page.
 */
package com.norratro.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.norratro.config.JacketUrls;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.ServiceParams;

class SocialGameWebClient extends JacketWebClient {
	final SocialGameWebView webView;

	public SocialGameWebClient(SocialGameWebView view, Context context) {
	    super(view, context);
		webView = view;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		Logger.logDebug("onPageFinished() url:" + url);
	
		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Logger.logDebug("onPageStarted() url:" + url);
        super.onPageStarted(view, url, favicon);
	}
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        if (!retryOnError(view, errorCode, description, failingUrl)){
            webView.setReceivedError(true);
            String file = ServiceParams.localizeUrl(webView.getContext(), 
                    "file:///android_asset/ggee/jacket/%locale%/view/error_nojacket.html");
            // The error page receives the social game URL rather than the failing one, and the
            // WebView cache is cleared afterwards.
            webView.loadAssetsErrorPage(file, JacketUrls.getSocialGameUrl());
            webView.clearCache(true);
        }
    }

    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.logDebug("shouldOverrideUrlLoading() url:" + url);
        // Defaults to handled. The superclass decides only when checkLoadingUrl returns false, so
        // a true result keeps the WebView from loading the URL.
        boolean rc = true;

        if (!webView.checkLoadingUrl(url))    rc = super.shouldOverrideUrlLoading(view, url);
 
        return rc;     
	}

}
