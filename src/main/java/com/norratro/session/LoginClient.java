package com.norratro.session;

import android.content.Context;

import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.kakao.auth.KakaoLoginHelper;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.DeviceIds;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Signs this device in to the account store. The store's login URL registers the device (or finds
 * its account) and sets the session cookie "lsik"; the session id then logs in and gives the user
 * number, which UserSession keeps.
 */
public final class LoginClient {

	/**
	 * Returns the raw login response, or "" when the device got no session.
	 */
	public static String login(Context context) {
		String loginUrl = ServiceRegistry.getInstance().getLoginUrl();
		// The response body is ignored. Only the session cookie this request sets is used.
		post(context, loginUrl, "imei", DeviceIds.getDeviceId2(context));
		String lsik = CookieStore.readCookie(ServiceRegistry.getInstance().getServerAddress(), loginUrl);
		// Without a cookie the device has no session, so no login is attempted.
		if (lsik.length() == 0) {
			return "";
		}
		// Everything after the first '=' is the session id: "lsik=ab12" gives "ab12". Without '=',
		// the whole text is used.
		return loginWithSessionId(context, lsik.substring(lsik.indexOf('=') + 1));
	}

	/**
	 * Logs in with a session id or a migration token. Returns the raw JSON response ("stat" is "ok"
	 * on success), or "" on a connection error.
	 */
	public static String loginWithSessionId(Context context, String sessionId) {
		// A reply that is not JSON, or lacks stat or userNo, is logged and still returned
		// unchanged.
		String result = post(context, ServiceRegistry.getInstance().getServerAddress() + "api/user/login/", "sessionId", sessionId);
		try {
			JSONObject json = new JSONObject(result);
			// UserSession changes only on "ok". The URL comes from JacketUrls, not from the reply.
			if (json.getString("stat").equals("ok")) {
				UserSession.getInstance().setUserNo(json.getString("userNo"));
				UserSession.getInstance().setUrl(JacketUrls.getSocialGameUrl());
			}
		} catch (Exception e) {
			Logger.logErrorException("login response error", e);
		}
		return result;
	}

	private static String post(Context context, String url, String key, String value) {
		// Sends a single form field.
		return KakaoLoginHelper.sendRequest(context, url, Collections.singletonMap(key, value));
	}
}
