/*
 * Logs the Kakao user in to the service's login endpoint and, on success, records the app user
 * number, the start URL and the session cookies. login builds a form from KakaoUser, the stored
 * access token and two device identifiers, sends it through sendRequest and parses the JSON reply.
 * When stat is ok, it hands the reply to setSessionCookies. That method writes cookies into the
 * WebView CookieManager for the reply's domain and the region URLs, and saves the secure session
 * cookie in CookieStore. Failures are logged rather than thrown.
 */
package com.norratro.kakao.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.service.CookieStore;
import com.norratro.utils.service.DeviceIds;
import com.norratro.utils.service.HttpConnection;
import com.norratro.utils.service.ServiceParams;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class KakaoLoginHelper
{
	/**
	 * Only an empty reply returns early. The raw body is returned even when stat is not ok or the
	 * JSON cannot be parsed, so callers must check it themselves.
	 */
	public static String login(final Context context)
	{
		Logger.logDebug("start login");
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, String> postParams = new HashMap<String, String>();
		postParams.put("externalUserNo", KakaoUser.getInstance().getExternalUserNo());
		postParams.put("accessToken", KakaoSession.getAccessToken(context));
		postParams.put("ibmbebib".replace("b", ""), DeviceIds.getDeviceId2(context));
		postParams.put("itmtstit".replace("t", ""), DeviceIds.getImsi(tm));
		String result = sendRequest(context, ServiceRegistry.getInstance().getLoginUrl(), postParams);
		if(result.length() == 0) return "";
		try
		{
			JSONObject json = new JSONObject(result);
			if(json.getString("stat").equals("ok"))
			{

				KakaoUser.getInstance().setAppUserNo(json.getString("appUserNo"));
				// A missing url is swallowed here so the cookies below are still set.
				try
				{
					String targetUrl = json.getString("url");
					// For example, a url of /p becomes /p?app_user_no=42, and /p?a=1 becomes
					// /p?a=1&app_user_no=42.
					if(targetUrl.contains("?"))
					{
						targetUrl += "&";
					}
					else
					{
						targetUrl += "?";
					}
					targetUrl += ("app_user_no" + "=" + KakaoUser.getInstance().getAppUserNo());
					ServiceParams.setReferer("User Number: " + KakaoUser.getInstance().getAppUserNo()+"\n");
					KakaoUser.getInstance().setUrl(targetUrl);
				}
				catch(Exception e)
				{
				}
				setSessionCookies(context, json);
			}
		}
		catch(Exception e)
		{
			Logger.logErrorException("json error", e);
		}
		return result;
	}

	/**
	 * Posts the entries of postParams to url and returns the body, decoded as UTF-8, for any 2xx
	 * response. A failed connection setup, a non-2xx status and an exception all yield an empty
	 * string, so the caller cannot tell these cases apart.
	 */
	public static String sendRequest(Context context, String url, Map<String, String> postParams)
	{
		try
		{
			String result = "";
			HttpConnection httpUtil = new HttpConnection(0);
			httpUtil.setTag(-1);
			httpUtil.setContext(context);
			httpUtil.setTimeouts(5000, 10000);
			if(httpUtil.openConnection2(url, 0, 2, 0) != 0)
			{
				Logger.logDebug("httpUtil init error");
				return result;
			}
			if(postParams != null)
			{
				Set<String> keys = postParams.keySet();
				for(String key : keys)
				{
					// Entries with a null key or a null value are skipped rather than sent.
					if(key != null && postParams.get(key) != null)
					{
						httpUtil.setPostKey(key);
						httpUtil.setPostValue(postParams.get(key));
					}
				}
			}

			httpUtil.execute();
			// Integer division accepts every status from 200 to 299; for example, 204 / 100 == 2.
			if(httpUtil.getResponseCode() / 100 == 2)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Collects the body chunk by chunk until getReadSize reports nothing left.
				while(httpUtil.getReadSize() > 0)
				{
					byte[] buffer = httpUtil.getBody();
					bos.write(buffer);
					httpUtil.readNextBody();
				}
				result = new String(bos.toByteArray(), "UTF-8");
			}
			return result;
		}
		catch(Exception e)
		{
			Logger.logErrorException("getResponse error", e);
		}
		return "";
	}

	private static void setSessionCookies(Context context, JSONObject json)
	{
		try
		{
			// The contains checks stop a URL from being added twice when two resolver getters
			// return the same address, so each URL gets its cookies only once.
			ArrayList<String> urls = new ArrayList<String>();
			if(!urls.contains(RegionUrlResolver.getInstance().getMarketUrl(2)))
			{
				urls.add(RegionUrlResolver.getInstance().getMarketUrl(2));
			}
			if(!urls.contains(RegionUrlResolver.getInstance().getStoreUrl(2)))
			{
				urls.add(RegionUrlResolver.getInstance().getStoreUrl(2));
			}
			if(!urls.contains(RegionUrlResolver.getInstance().getJacketUrl(2)))
			{
				urls.add(RegionUrlResolver.getInstance().getJacketUrl(2));
			}
			if(!urls.contains(RegionUrlResolver.getInstance().getSocialUrl(2)))
			{
				urls.add(RegionUrlResolver.getInstance().getSocialUrl(2));
			}

			// A reply without a cookie object, domain, path, sessionId or hashedSessionId throws
			// here. That skips every cookie below, and the exception is logged.
			JSONObject cookie = json.getJSONObject("cookie");
			String domain = cookie.getString("domain") + cookie.getString("path");
			if(!domain.startsWith("http"))
			{
				domain = "http://" + domain;
			}
			// The cookie name comes from the literal with its filler letter removed, and the
			// sessionId from the reply is appended after the equals sign.
			String str1 = "rlylolmlal_lalplpl_lsltlolrlel_lslelslslilolnl_lklelyl=".replace("l", "") + json.getString("sessionId");
			String sessionCookieSecure = str1 + "; Secure";
			String hashedSessionCookie = "rzyzozmzaz_zazpzpz_zsztzozrzez_zszezszszizoznz_zkzezyz_zhzazszhz=".replace("z", "") + json.getString("hashedSessionId");
			// The locale is written with a hyphen; for example, ko_KR becomes lang=ko-KR.
			String localeCookieStr = "lang=" + context.getResources().getConfiguration().locale.toString().replace("_", "-");
			String serviceCookieStr = "service_id=" + ServiceRegistry.getInstance().getServiceId();
			String serviceCookieStrSecure = serviceCookieStr + "; Secure";
			CookieManager cookieManager = CookieManager.getInstance();
			// The reply's domain receives only the hashed session and language cookies. Each
			// region URL receives the secure session, language and service cookies.
			cookieManager.setCookie(domain, hashedSessionCookie);
			cookieManager.setCookie(domain, localeCookieStr);
			for(String url : urls)
			{
				cookieManager.setCookie(url, sessionCookieSecure);
				cookieManager.setCookie(url, localeCookieStr);
				cookieManager.setCookie(url, serviceCookieStrSecure);
			}
			// Flushes the cookies set above so that a WebView opened afterwards sees them.
			CookieSyncManager.getInstance().sync();
			CookieStore.saveCookie(context, sessionCookieSecure);
		}
		catch(Exception e)
		{
			Logger.logErrorException("setCookie error", e);
		}
	}

}
