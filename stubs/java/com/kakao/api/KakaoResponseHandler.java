/*
 * Stand-in for the Kakao SDK's (com.kakao.api) response callback: a sign-in service that can't be had
 * here. Only the members this project calls exist.
 */
package com.kakao.api;

import android.content.Context;

public abstract class KakaoResponseHandler {
	protected final Context context;

	public KakaoResponseHandler(Context context) {
		this.context = context;
	}

	public abstract void OnSuccess();

	public abstract void OnSuccess(String result);

	public abstract void OnFailure(String error);
}
