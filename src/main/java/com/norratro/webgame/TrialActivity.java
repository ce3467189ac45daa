package com.norratro.webgame;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norratro.config.RegionUrlResolver;

/**
 * Plays another game of the platform as a web game trial: the social game page of the app id
 * given in the extra "appid".
 */
public class TrialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView view = new WebView(this);
		view.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link loads inside this view instead of the browser.
		view.setWebViewClient(new WebViewClient());
		setContentView(view);
		// The app id is appended as given. Without the extra, "null" is appended.
		view.loadUrl(RegionUrlResolver.getInstance().getSocialGameUrl(1) + getIntent().getStringExtra("appid"));
	}
}
