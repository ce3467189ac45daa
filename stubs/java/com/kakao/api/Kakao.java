/*
 * Stand-in for the Kakao SDK's client (com.kakao.api.Kakao): a sign-in service that can't be had here.
 * It keeps the tokens in memory, asks the user's consent on KakaoAuthActivity, issues its own tokens
 * and hands them to the token listener. Only the members this project calls exist.
 */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import java.util.UUID;

public class Kakao {
	public enum LogLevel { Debug, Release }

	/** Told whenever the client's tokens are issued or dropped. */
	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	static Kakao current;
	static KakaoResponseHandler pendingAuthorize;

	private final Context context;
	private final String clientId;
	private KakaoTokenListener tokenListener;
	private String accessToken;
	private String refreshToken;

	public Kakao(Context context, String clientId, String clientSecret, String execScheme) {
		this.context = context.getApplicationContext();
		this.clientId = clientId;
	}

	public void setLogLevel(LogLevel level) {
	}

	public void setTokenListener(KakaoTokenListener listener) {
		tokenListener = listener;
	}

	public void setTokens(String access, String refresh) {
		accessToken = access;
		refreshToken = refresh;
	}

	public boolean hasTokens() {
		return accessToken != null && accessToken.length() > 0;
	}

	/** Shows the consent screen; the answer comes back through the handler. */
	public void authorize(KakaoResponseHandler handler) {
		current = this;
		pendingAuthorize = handler;
		Intent intent = new Intent(context, KakaoAuthActivity.class);
		intent.putExtra("client_id", clientId);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	void onConsent(boolean allowed) {
		KakaoResponseHandler handler = pendingAuthorize;
		pendingAuthorize = null;
		if (allowed) {
			issueTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
			if (handler != null) handler.OnSuccess();
		} else if (handler != null) {
			handler.OnFailure("{\"status\":-1,\"message\":\"user denied\"}");
		}
	}

	/** The user behind the tokens; its id is derived from the access token. */
	public void localUser(KakaoResponseHandler handler) {
		if (!hasTokens()) {
			handler.OnFailure("{\"status\":-400,\"message\":\"no token\"}");
			return;
		}
		try {
			JSONObject user = new JSONObject();
			user.put("user_id", String.valueOf(accessToken.hashCode() & 0x7fffffff));
			handler.OnSuccess(user.toString());
			handler.OnSuccess();
		} catch (Exception e) {
			handler.OnFailure(e.toString());
		}
	}

	public void unregister(KakaoResponseHandler handler) {
		if (!hasTokens()) {
			handler.OnFailure("{\"status\":-400,\"message\":\"no token\"}");
			return;
		}
		issueTokens(null, null);
		handler.OnSuccess();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
	}

	private void issueTokens(String access, String refresh) {
		setTokens(access, refresh);
		if (tokenListener != null) tokenListener.onSetTokens(access, refresh);
	}
}
