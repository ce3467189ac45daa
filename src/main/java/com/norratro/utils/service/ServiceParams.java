/*
 * Holds process-wide request parameters as static state read by HttpConnection: hashed device
 * identifiers, a default query, the user agent and a referer. initDefaults or initQuery fills them
 * from the device, locale, time zone, package info and ServiceRegistry, so they must run before
 * connections are opened. Until then the getters return the initial field values. appendQuery
 * extends the default query for later requests; the other helpers encode queries, localize URLs,
 * check connectivity and clear the WebView cache once per app version.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.webkit.WebView;

import com.norratro.config.RegionUrlResolver;
import com.norratro.config.RuntimeConstants;
import com.norratro.config.ServiceRegistry;
import com.norratro.utils.android.Logger;
import com.norratro.utils.android.PrefReader;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.CRC32;

public class ServiceParams {
	/**
	 * Holds "he=" plus the CRC32 hex of the IMEI; HttpConnection appends it to each new URL.
	 */
	private static String hashImei = "";
	private static String hashImsi = "";
	/**
	 * Appended to each GET or HEAD URL and placed at the start of each POST body by
	 * HttpConnection.
	 */
	private static String defaultQuery = "";
	private static int versionCode = 0;
	private static String userAgent = "";
	private static String referer = "";

	public static String getUserAgent() {
		return userAgent;
	}

	/**
	 * Reads the package versionCode, using 0 if that fails, and passes it to initQuery.
	 */
	public static void initDefaults(Context context) {
		int versionCode = 0;
		try{
			PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = pkg.versionCode;
		}catch(Exception e){
			Logger.logInfo("makeDefaultQuery error:"+e.toString());
		}
		initQuery(context, versionCode);
	}

	/**
	 * Fills the query template, hashes, user agent and version code. Any exception outside the
	 * inner fallbacks replaces them all with fixed fallback values.
	 */
	public static void initQuery(Context context, int versionCode) {
		try {
			TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			//デフォルトクエリエリア作成 ベースクエリ(固定変数のみ置換)
			String query;
			// The query carries runtimeVersion and storeVersion when isNotVividLauncher is false,
			// and ticketAppVersion otherwise.
			if (!ServiceRegistry.isNotVividLauncher(context)) {
				query = "lang=%LANG%&hni=%HNI%";
				query += "&serviceId=%SERVICEID%&zoneOffset=%ZONEOFFSET%";
				query +=  "&runtimeVersion=%RV%&storeVersion=%SV%";
			} else {
				query = "lang=%LANG%&hni=%HNI%" ;
				query +="&serviceId=%SERVICEID%&zoneOffset=%ZONEOFFSET%";
				query +=  "&ticketAppVersion=%TV%";
			}

			if(ServiceRegistry.getInstance().getAddDefaultQuery().length() != 0){
				query += "&" + ServiceRegistry.getInstance().getAddDefaultQuery();
			}

			String hashIMSI;
			try {
				String imsi = DeviceIds.getImsi(tel);
				// An all-zero IMSI and a failed lookup both give "00000000" instead of a hash.
				hashIMSI = ("000000000000000".equals(imsi)) ? "00000000" : crc32Hex(imsi);
			} catch (Exception e) {
				hashIMSI = "00000000";
			}
			String hashIMEI;
			try {
				hashIMEI = crc32Hex(DeviceIds.getImei(tel));
			} catch (Exception e) {
				hashIMEI = "00000000";
			}
			String hniCode;
			try {
				// A null IMSI or one shorter than six characters throws here and falls back to
				// "000000".
				hniCode = DeviceIds.getImsi(tel).substring(0, 6); // MCC3桁 + MNC3桁
			} catch (Exception e) {
				hniCode = "000000";
			}
			hashImei = "he=%HASH_IMEI%".replaceAll("%HASH_IMEI%", hashIMEI);
			hashImsi = "hs=%HASH_IMSI%".replaceAll("%HASH_IMSI%", hashIMSI);
			String lang = null;
			try {
				// Takes the first two characters of the locale string, for example "ja_JP" gives
				// "ja".
				lang = context.getResources().getConfiguration().locale.toString().substring(0,2); //言語
			} catch(Exception e) {
				lang = "en";
			}
			String offset = (String) DateFormat.format("z", Calendar.getInstance(TimeZone.getDefault()));
			Logger.logPlaceholder("timeoffset:" + offset);
			// replaceAll treats the replacement as a regex replacement string, so a '$' or '\' in
			// a value would be interpreted. The zone text is URL-encoded first so characters such
			// as '+' and ':' stay literal in the query.
			defaultQuery = query.replaceAll("%LANG%",lang)
					.replaceAll("%RV%", Integer.toString(versionCode))
					.replaceAll("%SV%", Integer.toString(versionCode))
					.replaceAll("%TV%", Integer.toString(versionCode))
					.replaceAll("%HNI%", hniCode)
					.replaceAll("%SERVICEID%", ServiceRegistry.getInstance().getServiceId() + "") //ServiceID
					.replaceAll("%ZONEOFFSET%", URLEncoder.encode(offset, "UTF-8")); //ZoneOffset
			Logger.logPlaceholder("query:" + defaultQuery);

			// The stored version code is the argument, which fills RV, SV, TV and the user agent's
			// %VERSION_CODE%. The local variable is then overwritten with the package versionCode,
			// used only for %GAME_VERSION_CODE%.
			ServiceParams.versionCode = versionCode;

			Logger.logPlaceholder("mVersionCode:" + ServiceParams.versionCode);
			PackageInfo pkg = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			String versionName = pkg.versionName;
			versionCode = pkg.versionCode;
			String gameVersionCode = Integer.toString(versionCode);
			userAgent = RuntimeConstants.ggeeUserAgent;
			userAgent = userAgent.replaceAll("%HASH_IMEI%", hashImei)
					.replaceAll("%HASH_IMSI%", hashImsi)
					.replaceAll("%VERSION_CODE%", Integer.toString(ServiceParams.versionCode))//Runtimeバージョン
					.replaceAll("%SERVICE_ID%", "" +ServiceRegistry.getInstance().getServiceId())
					.replaceAll("%VERSION_NAME%", versionName) //Gameクライアントバージョン(文字列)
					.replaceAll("%GAME_VERSION_CODE%", gameVersionCode) //Gameクライアントバージョン(数値)
					.replaceAll("%APPID%", ServiceRegistry.getInstance().getAppId()); //appID
			Logger.logPlaceholder("mUserAgent:" + userAgent);
		} catch (Exception e) {
			hashImei = "00000000";
			hashImsi = "00000000";
			defaultQuery = "";
			userAgent = RuntimeConstants.userAgent;
		}
	}

	/**
	 * Clears the WebView cache once per app version. It compares the versionCode string with the
	 * one stored under "webcache_version" and, when they differ, stores the new one and clears the
	 * cache. Errors are only logged.
	 */
	public static void clearWebCache(Context context, String dummyDomain) {
		try {
			Logger.logPlaceholder("clearWebCache start");
			String pkgName = context.getPackageName();
			String versionCode = Integer.toString(context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA).versionCode);
			String dataVersion = PrefReader.read(context, "webcache_version", dummyDomain);
			Logger.logPlaceholder("save date:" + dataVersion);
			Logger.logPlaceholder("now  date:" + versionCode);
			if (!versionCode.equals(dataVersion)) {
				PrefReader.write(context, "webcache_version", versionCode, dummyDomain);
				WebView web = new WebView(context);
				web.clearCache(true);
				Logger.logPlaceholder("clearWebCache clean");
			}
		} catch(Exception e) {
			Logger.logPlaceholder("clearWebCache error e:" + e.toString());
		}
	}
	/**
	 * Joins with '&' when the default query is non-empty. For example, "a=1" then "b=2" gives
	 * "a=1&b=2". Later HttpConnection URLs and POST bodies include it.
	 */
	static public void appendQuery(String query) {

		try{
			if(defaultQuery.length() != 0){
				defaultQuery += "&";
			}
			defaultQuery += query;

		}catch(Exception e){
			Logger.logInfo("addDefaultQuery:"+e.toString());
		}
	}

	/**
	 * False when there is no active network, it is not connected, or the lookup throws.
	 */
	public static boolean isConnected(ConnectivityManager cm) {
		try{
			//ネットワーク接続状態確認
			NetworkInfo nwInfo = cm.getActiveNetworkInfo();
			if(nwInfo == null || !nwInfo.isConnected()){
				return false;
			}
		}catch(Exception e){
			return false;
		}
		return true;
	}

	static public String getReferer() {
		return referer;
	}

	/**
	 * Replaces %locale% by checking the full locale string for "ja", "ko", then "zh", in that
	 * order, else "en". For example, "ko_KR" gives "ko".
	 */
	static public String localizeUrl(Context context, String url) {
		if(url.indexOf("%locale%") != -1){
			String localeLong = context.getResources().getConfiguration().locale.toString();
			if(localeLong.indexOf("ja") != -1){
				url = url.replaceAll("%locale%", "ja");
			}else if (localeLong.indexOf("ko") != -1){
				url = url.replaceAll("%locale%", "ko");
			}else if (localeLong.indexOf("zh") != -1){
				url = url.replaceAll("%locale%", "zh");
			}else{
				url = url.replaceAll("%locale%", "en");
			}
		}
		return url;
	}

	static public void setReferer(String referer) {
		ServiceParams.referer = referer;
	}

	public static String getHashImei() {
		return hashImei;
	}

	/**
	 * Hashes the string's bytes in the platform default charset.
	 */
	public static String crc32Hex(String data) {
		byte[] bytes = data.getBytes();
		CRC32 crc = new CRC32();
		crc.reset();
		crc.update(bytes);
		// Long.toHexString gives lowercase hex without leading zeros, so a CRC of 0x0000abcd
		// yields "abcd".
		return java.lang.Long.toHexString(crc.getValue());
	}

	public static String getHashImsi() {
		return hashImsi;
	}

	/**
	 * URL-encodes each key and value of an '&'-separated query. An '=' inside a value becomes
	 * "%3D". Pairs without '=' are dropped, but their '&' separator stays. Example: "a=b=c&d"
	 * becomes "a=b%3Dc&". If encoding throws, the input is returned unchanged.
	 */
	public static String encodeQuery(String query) {
		try {
			String encodeString = "";
			String queryDat[] = query.split("&");
			for (int i=0; i<queryDat.length; ++i) {
				if (i != 0) {
					encodeString += "&";
				}

				String param[] = queryDat[i].split("=");
				if (param.length > 1) {
					encodeString += URLEncoder.encode(param[0], "UTF-8");
					encodeString += "=";
					for (int j=0; j<param.length - 1; ++j) {
						if( j != 0) {
							encodeString += URLEncoder.encode("=", "UTF-8");
						}
						encodeString += URLEncoder.encode(param[j+1], "UTF-8");
					}
				}
			}
			query = encodeString;
		} catch (Exception e) {

		}
		return query;
	}


	public static String getDefaultQuery() {
		return defaultQuery;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	/**
	 * Compares the resolver's current and original market URLs for index 2; HttpConnection applies
	 * default TLS settings when they differ.
	 */
	public static boolean isChannelMatch() {
		return RegionUrlResolver.getInstance().getMarketUrl(2)
				.equals(RegionUrlResolver.getInstance().getOriginalMarketUrl(2));
	}

}
