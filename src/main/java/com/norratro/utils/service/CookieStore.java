package com.norratro.utils.service;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

/**
 * Bridges the WebView CookieManager and the cookies kept across restarts. Cookies the servers set
 * (saveCookie) are stored encrypted and put back on the server address by init.
 */
public class CookieStore {
	private static final String PREF_KEY = "ggee_saved_cookies";
	private static final String PREF_SECRET = "ggee_cookie_pref";
	private static Context appContext;

	/**
	 * Creates the CookieSyncManager and restores the saved cookies onto the server address.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
		// The sync manager must exist before getInstance is used, here and in setCookie.
		CookieSyncManager.createInstance(appContext);
		CookieManager cm = CookieManager.getInstance();
		cm.setAcceptCookie(true);
		String server = ServiceRegistry.getInstance().getServerAddress();
		String saved = PrefReader.read(appContext, PREF_KEY, PREF_SECRET);
		// Nothing is restored without a server address. Saved cookies are one per line, as
		// saveCookie writes them.
		if (server.length() > 0 && saved.length() > 0) {
			for (String cookie : saved.split("\n")) {
				cm.setCookie(server, cookie);
			}
		}
		// sync writes the WebView cookie store to persistent storage.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Sets a cookie ("name=value") on url, or, when the second argument is itself a URL, copies
	 * every cookie of that URL onto url.
	 */
	public static void setCookie(String url, String cookie) {
		CookieManager cm = CookieManager.getInstance();
		// Any value beginning with "http" counts as a source URL rather than a cookie.
		if (cookie.startsWith("http")) {
			String from = cm.getCookie(cookie);
			if (from != null) {
				// getCookie gives "a=1; b=2". Each pair is set on its own, without its original
				// attributes.
				for (String c : from.split(";")) {
					cm.setCookie(url, c.trim());
				}
			}
		} else {
			cm.setCookie(url, cookie);
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * The Cookie header value the WebView holds for url; "" when there is none.
	 */
	public static String getCookie(Context context, String url, boolean sync, boolean accept) {
		String cookie = CookieManager.getInstance().getCookie(url);
		return (cookie == null) ? "" : cookie;
	}

	/**
	 * The "lsik=..." pair of the server address, kept so other processes can send it; "" when the
	 * page has none.
	 */
	public static String readCookie(String serverAddress, String pageUrl) {
		String cookies = CookieManager.getInstance().getCookie(serverAddress);
		if (cookies != null) {
			for (String c : cookies.split(";")) {
				// Matched after trimming, so "a=1; lsik=x" gives "lsik=x". Only the first pair
				// found counts.
				if (c.trim().startsWith("lsik=")) {
					return c.trim();
				}
			}
		}
		return "";
	}

	/**
	 * Keeps a Set-Cookie value; a later cookie of the same name replaces the earlier one.
	 */
	public static void saveCookie(Context context, String setCookie) {
		// A null context falls back to the one init stored. Before init, and with no context
		// passed, nothing is saved.
		Context ctx = (context != null) ? context : appContext;
		if (ctx == null || setCookie == null) {
			Logger.logInfo("saveCookie: no context");
			return;
		}
		// The name is the text before the first '='. "lsik=s1; Path=/" gives "lsik=". The '='
		// keeps "lsikx" from matching.
		String name = setCookie.split("=")[0].trim() + "=";
		StringBuilder kept = new StringBuilder();
		// Splitting the "" default yields one empty entry, which the length check drops.
		for (String c : PrefReader.read(ctx, PREF_KEY, PREF_SECRET).split("\n")) {
			if (c.length() > 0 && !c.startsWith(name)) {
				kept.append(c).append('\n');
			}
		}
		// The new cookie goes last, with no trailing newline. init later restores the whole line,
		// attributes included.
		kept.append(setCookie.trim());
		PrefReader.write(ctx, PREF_KEY, kept.toString(), PREF_SECRET);
	}
}
