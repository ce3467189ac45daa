package com.norratro.game.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.norratro.GgeeWebViewClient;
import com.norratro.game.GameSettings;
import com.norratro.game.media.BgmConfig;
import com.norratro.sns.SocialGameTracker;

/**
 * Sends page and resource URLs to the SNS tracker and the BGM selector. Which callback does this
 * depends on the iframe setting, so each URL is handled by only one of them.
 */
public class GameWebViewClient extends GgeeWebViewClient {

	private SocialGameTracker sns = null;

	public GameWebViewClient(Context context) {
		super(context);
	}

	private void handleResourceUrl(WebView view, String url) {
		
		// Tracking stays off until initSnsTracker is called (GameActivity does so in setupWebView).
		if (sns != null) {
			sns.trackUrl(url);
		}
		
		BgmConfig.playBgmForUrl(view.getContext(), url);
	}

	
	public void initSnsTracker() {
		sns = new SocialGameTracker();
	}

	/**
	 * Forgets the URL interceptor a previous caller set, after a relaunch inside the same process.
	 */
	public void resetCaller() {
		setUrlInterceptor(null);
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {

		if (GameSettings.getInstance().isIframeEnabled()) {
			handleResourceUrl(view, url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);

		if (!GameSettings.getInstance().isIframeEnabled()) {
			handleResourceUrl(view, url);
		}
	}

}
