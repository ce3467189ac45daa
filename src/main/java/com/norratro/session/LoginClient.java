package com.norratro.session;

import android.content.Context;

import com.norratro.config.JacketUrls;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.HttpConnection;

import java.io.ByteArrayOutputStream;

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
		post(context, loginUrl, "imei", DeviceIds.getDeviceId2(context));
		String lsik = CookieStore.readCookie(ServiceRegistry.getInstance().getServerAddress(), loginUrl);
		if (lsik.length() == 0) {
			return "";
		}
		return loginWithSessionId(context, lsik.substring(lsik.indexOf('=') + 1));
	}

	/**
	 * Logs in with a session id or a migration token. Returns the raw JSON response ("stat" is "ok"
	 * on success), or "" on a connection error.
	 */
	public static String loginWithSessionId(Context context, String sessionId) {
		String result = post(context, ServiceRegistry.getInstance().getServerAddress() + "api/user/login/", "sessionId", sessionId);
		try {
			JSONObject json = new JSONObject(result);
			if (json.getString("stat").equals("ok")) {
				UserSession.getInstance().setUserNo(json.getString("userNo"));
				UserSession.getInstance().setUrl(JacketUrls.getSocialGameUrl());
			}
		} catch (Exception e) {
			Logger.logErrorException("login response error", e);
		}
		return result;
	}

	/**
	 * Posts one value and returns the UTF-8 body of a 2xx response, "" otherwise.
	 */
	private static String post(Context context, String url, String key, String value) {
		try {
			HttpConnection http = new HttpConnection(0);
			http.setTag(-1);
			http.setContext(context);
			http.setTimeouts(5000, 10000);
			if (http.openConnection2(url, 0, 2, 0) != 0) {
				return "";
			}
			http.setPostKey(key);
			http.setPostValue(value);
			http.execute();
			if (http.getResponseCode() / 100 != 2) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (http.getReadSize() > 0) {
				body.write(http.getBody());
				http.readNextBody();
			}
			return new String(body.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Logger.logErrorException("login error", e);
		}
		return "";
	}
}
