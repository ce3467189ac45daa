/*
 * Drives a game web view. init stores the listener, registers a GameHandler and app settings with
 * the view and sets its top URL. loadGameUrl loads that top URL, optionally with an encoded
 * eventurl parameter. getSocialGameUrl picks a start URL from an intent. launchApp and
 * openPurchaseView carry out requests that arrive through the handler. The callback set by init is
 * read by GameHandler and passed on to GamePlatform.
 */
package com.norratro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;

import java.net.URLEncoder;

public class GameWebController {
	private GgeeGameWebView webView;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the controller
	 * must be built on a thread that has one.
	 */
	private final Handler gameHandler = new GameHandler(this);

	GgeeListener callback;
	GameTicketImpl ticket;

	GameWebController(GgeeGameWebView webView) {
		Logger.logPlaceholder("Constructor");
		this.webView = webView;
		// The ticket takes the web view's context, so webView must be assigned before this line.
		ticket = new GameTicketImpl(this, getContext());
	}

	private Context getContext() {
		return webView.getContext();
	}

	/**
	 * "package/class" 形式のアクティビティを起動し、失敗した場合はブラウザで uriString を開く.
	 */
	void launchApp(String packageName, String uriString) {
		try {
			// "a.b/a.b.Main" gives package "a.b" and class "a.b.Main". A name without a slash
			// throws on values[1], which falls through to the browser launch.
			String[] values = packageName.split("/");
			Intent intent = new Intent();
			intent.setClassName(values[0], values[1]);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("playtype", "direct");
			getContext().startActivity(intent);
		} catch (Exception e) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uriString));
			try {
				browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(browserIntent);
			} catch (Exception err) {
				Logger.logErrorMessage("jacket_browserLaunch" + " url:"
						+ uriString);
			}
		}
	}

	final void openPurchaseView(String param, String appId, String price) {
		Logger.logPlaceholder("openPurchaseViewAbstract() paymentId:" + param
				+ " appId:" + appId);
		GamePlatform.getInstance().openPurchaseView(callback, param, appId,
				price);
	}

	String getSocialGameUrl(Intent intent) {
		String ret = null;
		try {
			if (intent == null || !intent.hasExtra("arguments")) {
				return null;
			}

			// Each argument starting with "http" replaces the previous one, so the last match
			// wins.
			for (String data : intent.getStringArrayExtra("arguments")) {
				Logger.logDebug("data:" + data);
				if ((data != null) && data.startsWith("http")) {
					ret = data;
					int index = data.indexOf("eventurl=");
					Logger.logDebug("index=:" + index);
					if (index != -1) {
						String head = data.substring(0, index + 9);
						String tail = data.substring(index + 9);
						tail = "" + tail;
						if (tail.indexOf("://") != -1) {
							tail = URLEncoder.encode(tail, "UTF-8");
						}
						ret = head + tail;
						Logger.logDebug("socialGameUrl base:" + head + "  param:"
								+ tail);
					}
				}
			}
			String tmp = JacketUrls.getSocialGameUrl();
			// A URL equal to the configured top URL yields null, the same as no URL.
			if (tmp.equals(ret)) {
				ret = null;
			}
		} catch (Exception e) {
			Logger.logErrorException("getSocialGameUrl error", e);
		}
		return ret;
	}

	void init(GgeeListener listener, Intent intent) {
		try {
			this.callback = listener;
			Logger.logPlaceholder("init set call");
			this.webView.set(this.gameHandler, GgeeSdk.getInstance().getAppId(),
					"portrait", ServiceRegistry.getInstance()
							.getServerAddress(), null, "");
			this.webView.setGameTopUrl(JacketUrls.getSocialGameUrl());
		} catch (Exception localException) {
			Logger.logErrorException("init error", localException);
		}
	}

	void loadGameUrl(String url) {
		String loadUrl = JacketUrls.getSocialGameUrl();
		try {
			if (url != null) {
				loadUrl = loadUrl + "?eventurl=";
				loadUrl = loadUrl + URLEncoder.encode(url, "UTF-8");
			}
			webView.loadUrl(loadUrl);
		} catch (Exception e) {
			Logger.logErrorException("loadGameUrl error", e);
		}
	}
}
