/*
 * Turns a menu URL into an activity launch: the two share prefixes become a plain-text send pinned
 * to one app package, and anything else becomes a view intent.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norratro.utils.android.Logger;

/**
 * Opens a URL from the web menu: http(s) in the browser; "ggee:line?<text>" and
 * "ggee:kakao?<text>" as a text share to LINE or KakaoTalk.
 */
public class SchemeHandler {
	private final Context context;
	private final String appId;
	private final int type;

	public SchemeHandler(Context context, String appId, int type) {
		this.context = context;
		this.appId = appId;
		this.type = type;
	}

	public void handle(String url) {
		Logger.logDebug("SchemeHandler appId:" + appId + " type:" + type + " url:" + url);
		try {
			Intent intent;
			if (url.startsWith("ggee:line?") || url.startsWith("ggee:kakao?")) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// Everything after the first '?' is the shared text, so "ggee:line?hi there" sends
				// "hi there".
				intent.putExtra(Intent.EXTRA_TEXT, url.substring(url.indexOf('?') + 1));
				intent.setPackage(url.startsWith("ggee:line?") ? "jp.naver.line.android" : "com.kakao.talk");
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			// NEW_TASK lets a context that is not an activity start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.logErrorMessage("SchemeHandler error:" + e.toString());
		}
	}
}
