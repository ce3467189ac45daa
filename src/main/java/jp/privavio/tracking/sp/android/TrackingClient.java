/*
 * Builds and executes tracking HTTP requests. fillRequest gathers device, locale, app and
 * identifier parameters, caller extras and a random rmd value in a throwaway TrackRequest. It
 * renders them as a query string, encrypts that with Crypto.aesEncryptHex and attaches the result
 * as the single xa parameter of a browser or socket URL. send is the gate for outgoing requests:
 * it reads the packetStatus preference written by AppStatus and skips fetching when the status is
 * stop. fetch blocks on the network, so callers run the public send methods on worker threads, as
 * Tracker2 does.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import jp.privavio.tracking.sp.android.types.Action;
import jp.privavio.tracking.sp.android.types.ParamKey;
import jp.privavio.tracking.sp.android.types.Phase;
import jp.privavio.tracking.sp.android.types.RequestType;
import jp.privavio.tracking.sp.android.util.Crypto;
import jp.privavio.tracking.sp.android.util.DeviceIds;
import jp.privavio.tracking.sp.android.util.IdType;
import jp.privavio.tracking.sp.android.util.Logger;
import jp.privavio.tracking.sp.android.util.OnOff;
import jp.privavio.tracking.sp.android.util.Prefs;
import jp.privavio.tracking.sp.android.util.UrlCodec;

/**
 * トラッキングリクエストを作成実行します。
 *
 */
public class TrackingClient {

	private Context context = null;

	public TrackingClient(Context context) {
		this.context = context;
	}

	/**
	 * ブラウザ用URLのトラッキングリクエストを生成します。
	 * @param type リクエストの種類を指定します。
	 * @param action イベントの種類を指定します。
	 * @param eventCode イベントコードを指定します。
	 * @param memberId 会員IDを指定します。
	 * @param postParams 追加のパラメータを指定します。
	 * @return TrackRequest
	 */
	private TrackRequest createRequest(RequestType type, Action action, String eventCode, String memberId, Map postParams) {
		// Identical to createSocketRequest apart from using the browser base URL.
		return this.fillRequest(new TrackRequest(TrackRequest.browserBaseUrl + type.name()), type, action, eventCode, memberId, postParams);
	}

	/**
	 * 設定済みのトラッキングリクエストを作成します。
	 * @param request 設定をセットするリクエストを指定します。
	 * @param type リクエストの種類を指定します。
	 * @param action イベントの種類を指定します。
	 * @param eventCode イベントコードを指定します。
	 * @param memberId 会員IDを指定します。
	 * @param postParams 追加のパラメータを指定します。
	 * @return TrackRequest
	 */
	private TrackRequest fillRequest(TrackRequest request, RequestType type, Action action, String eventCode, String memberId, Map postParams) {
		// Each value is URL-encoded before addParam, which leaves null or empty values out of the
		// encrypted payload. A NameNotFoundException from looking up the app's versionName is
		// rethrown below as a RuntimeException.
		try {
			TrackRequest xaPubRequest = new TrackRequest();
			xaPubRequest.addParam("accessCode", UrlCodec.encode(Prefs.getString2(context, ParamKey.AccessCode)));
			xaPubRequest.addParam("eventType", UrlCodec.encode(action.name()));
			xaPubRequest.addParam("eventCode", UrlCodec.encode(eventCode));
			xaPubRequest.addParam("udid", UrlCodec.encode(TrackRequest.getUdid(context)));
			xaPubRequest.addParam("deviceName", UrlCodec.encode(Build.MODEL));
			xaPubRequest.addParam("deviceType", UrlCodec.encode("android"));
			xaPubRequest.addParam("osVersion", UrlCodec.encode(Build.VERSION.RELEASE));
			xaPubRequest.addParam("countryCode", UrlCodec.encode(Locale.getDefault().getCountry()));
			xaPubRequest.addParam("languageCode", UrlCodec.encode(Locale.getDefault().getLanguage()));
			xaPubRequest.addParam("appVersion", UrlCodec.encode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
			xaPubRequest.addParam("memberId", UrlCodec.encode(memberId));
			xaPubRequest.addParam("sdkVersion", UrlCodec.encode("4.15.1"));

			// udidType reports which identifier source DeviceIds uses. With IdType.all, every
			// identifier is also sent under its own key, and udidType carries the imei value.
			IdType idType = DeviceIds.getIdType(context);

			if (IdType.imei.equals(idType)) {
				xaPubRequest.addParam("udidType", UrlCodec.encode(IdType.imei.getValue()));
			} else if (IdType.uuid.equals(idType)) {
				xaPubRequest.addParam("udidType", UrlCodec.encode(IdType.uuid.getValue()));
			} else if (IdType.androidId.equals(idType)) {
				xaPubRequest.addParam("udidType", UrlCodec.encode(IdType.androidId.getValue()));
			} else if (IdType.macAddress.equals(idType)) {
				xaPubRequest.addParam("udidType", UrlCodec.encode(IdType.macAddress.getValue()));
			} else if (IdType.odin.equals(idType)) {
				xaPubRequest.addParam("udidType", UrlCodec.encode(IdType.odin.getValue()));
			} else if (IdType.all.equals(idType)) {
				xaPubRequest.addParam("udidType", UrlCodec.encode(IdType.imei.getValue()));

				xaPubRequest.addParam("imei", UrlCodec.encode(DeviceIds.getDeviceId(context, IdType.imei)));
				xaPubRequest.addParam("uuid", UrlCodec.encode(DeviceIds.getDeviceId(context, IdType.uuid)));
				xaPubRequest.addParam("androidId", UrlCodec.encode(DeviceIds.getDeviceId(context, IdType.androidId)));
				xaPubRequest.addParam("macAddress", UrlCodec.encode(DeviceIds.getDeviceId(context, IdType.macAddress)));
				xaPubRequest.addParam("odin", UrlCodec.encode(DeviceIds.getDeviceId(context, IdType.odin)));
			} else {
				xaPubRequest.addParam("udidType", IdType.imei.getValue());
			}

			// Sent as on/off text produced by OnOff from DeviceIds.isHashed.
			xaPubRequest.addParam("udidHash", UrlCodec.encode(OnOff.toOnOff(DeviceIds.isHashed(context))));

			if (postParams != null) {
				// Extras are added last and not encoded here, so they must arrive already encoded,
				// as toParamMap produces them. An extra whose key is already present replaces the
				// earlier value.
				for (Iterator it = postParams.keySet().iterator(); it.hasNext(); ) {
					String key = (String) it.next();
					xaPubRequest.addParam(key, (String) postParams.get(key));
				}
			}

			// rmd is a random value from 0 to 999, so two otherwise identical payloads still
			// differ.
			Random random = new Random();
			int next = random.nextInt(1000);
			xaPubRequest.addParam("rmd", String.valueOf(next));

			// Rendered with an empty base, for example accessCode=x&eventType=start..., with no
			// leading ?.
			String params = xaPubRequest.toQueryString();

			// The whole encrypted payload becomes the only parameter of the outer request.
			request.addParam("xa", UrlCodec.encode(Crypto.aesEncryptHex(params)));

			return request;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("アプリのバージョン取得に失敗しました");
		}
	}

	/**
	 * サーバーとの通信を実行します。
	 * @param trackRequest パラメータが構築されたリクエスト
	 * @return レスポンス本文
	 */
	private String fetch(TrackRequest trackRequest) {
		// Uses a 1.5 s connect timeout and a 3 s read timeout. The body is read line by line, and
		// each line is re-terminated with \n, so a body without a trailing newline gains one. Any
		// failure, including an HTTP error status that makes getInputStream throw, is rethrown as
		// a RuntimeException. AppStatus.load and the Tracker2 threads catch these exceptions.
		BufferedReader reader = null;
		InputStreamReader streamReader = null;
		String body = null;
		Logger.debug("Request URL", trackRequest.getUrl());
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(trackRequest.getUrl()).openConnection();
			connection.setConnectTimeout(1500);
			connection.setReadTimeout(3000);

			// The access code goes out as the auth header as well as inside the encrypted payload.
			connection.setRequestProperty("auth", Prefs.getString2(context, ParamKey.AccessCode));

			String message = connection.getResponseMessage();
			connection.connect();

			streamReader = new InputStreamReader(connection.getInputStream());
			reader = new BufferedReader(streamReader);
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
			body = builder.toString();

			Logger.debug("Http Status Code", String.valueOf(connection.getResponseCode()));
			Logger.debug("Http Response Size", String.valueOf(body.length()));
			Logger.verbose("Http Response Body", body);

		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (streamReader != null) {
					streamReader.close();
				}
			} catch (IOException e) {
				Logger.error("Stream Close", "Fail", e);
			}
		}
		return body;
	}

	/**
	 * Builds a one-entry extras map with the value pre-encoded, matching what fillRequest expects
	 * of extras.
	 */
	private Map toParamMap(String key, String value) {
		Map postParams = new HashMap();
		postParams.put(key, UrlCodec.encode(value));
		return postParams;
	}

	/**
	 * ソケット用URLのトラッキングリクエストを生成します。
	 * @param type リクエストの種類を指定します。
	 * @param action イベントの種類を指定します。
	 * @param eventCode イベントコードを指定します。
	 * @param memberId 会員IDを指定します。
	 * @param postParams 追加のパラメータを指定します。
	 * @return TrackRequest
	 */
	private TrackRequest createSocketRequest(RequestType type, Action action, String eventCode, String memberId, Map postParams) {
		return this.fillRequest(new TrackRequest(TrackRequest.socketBaseUrl + type.name()), type, action, eventCode, memberId, postParams);
	}

	/**
	 * Returns null when the install receiver never stored a referrer, so the track request carries
	 * no publisherKey. Otherwise publisherKey is the encoded text referrer=<stored value>.
	 */
	private Map buildReferrerParams() {
		SharedPreferences prefs = Prefs.getPreferences(context);
		Map postParams;
		String referrer = prefs.getString("Referrer", "");
		if (referrer == null || referrer.length() == 0) {
			postParams = null;
		} else {
			postParams = toParamMap("publisherKey", "referrer=" + prefs.getString("Referrer", ""));
		}
		return postParams;
	}

	/**
	 * 起動トラッキングを送信します。
	 * @return track結果のXML
	 */
	public final String sendTrack() {
		String result;
		// In economy mode, the track request goes out at most once. SendTrack is set before
		// sending, so even a send that throws is not repeated on later launches, and later calls
		// return null.
		if (Prefs.getBoolean2(context, ParamKey.EconomyMode, false)) {
			SharedPreferences prefs = Prefs.getPreferences(context);
			boolean flag = prefs.getBoolean("SendTrack", false);
			if (flag) {
				result = null;
			} else {
				prefs.edit().putBoolean("SendTrack", true).commit();

				// Track requests use the socket URL with Action.start and the referrer extras.
				TrackRequest request = buildSocketRequest(RequestType.track, Action.start, buildReferrerParams());
				result = send(request);
			}
		} else {
			TrackRequest request = buildSocketRequest(RequestType.track, Action.start, buildReferrerParams());
			result = send(request);
		}

		return result;
	}

	/**
	 * イベントトラッキングを送信します。
	 * @param eventCode イベントコード
	 * @param memberId 会員ID optional
	 * @return event結果のXML
	 */
	public final String sendEvent(String eventCode, String memberId) {
		// Events use Action.custom with no extras, so the referrer is not attached.
		TrackRequest request = createSocketRequest(RequestType.event, Action.custom, eventCode, memberId, null);
		String result = send(request);
		return result;
	}

	/**
	 * トラッキングリクエストを実行します。
	 * @param request トラッキングリクエスト
	 * @return 送信結果のXML
	 */
	public final String send(TrackRequest request) {
		String response;
		SharedPreferences prefs = Prefs.getPreferences(context);
		Time time = new Time();
		time.setToNow();

		// A missing key defaults to active, so requests are allowed before AppStatus has ever
		// saved a status.
		String packetStatus = prefs.getString("packetStatus", Phase.active.name());

		if (!(Phase.stop.name().equals(packetStatus))) {
			int year = time.year;
			// Requests are also skipped while the device clock reports year 2010 or earlier. The
			// caller then receives null, exactly as when the status is stop.
			if (year > 2010) {
				response = fetch(request);
			} else {
				response = null;
			}
		} else {
			response = null;
		}

		return response;
	}

	/**
	 * ブラウザ用URLのトラッキングリクエストを生成します。
	 * @param type リクエストの種類を指定します。
	 * @param action イベントの種類を指定します。
	 * @param postParams 追加のパラメータを指定します。
	 * @return TrackRequest
	 */
	public final TrackRequest buildRequest(RequestType type, Action action, Map postParams) {
		TrackRequest request = createRequest(type, action, null, null, postParams);
		return request;
	}

	/**
	 * アプリの状態を確認します。
	 * @return 送信結果のXML
	 */
	public final String sendStatus() {
		// This request skips fillRequest, so it carries no xa payload; the access code reaches the
		// server only through the auth header. RequestType.status is concatenated through its
		// toString.
		TrackRequest request = new TrackRequest(TrackRequest.socketBaseUrl + RequestType.status);
		String result = send(request);
		return result;
	}

	/**
	 * ソケット用URLのトラッキングリクエストを生成します。
	 * @param type リクエストの種類を指定します。
	 * @param action イベントの種類を指定します。
	 * @param postParams 追加のパラメータを指定します。
	 * @return TrackRequest
	 */
	public final TrackRequest buildSocketRequest(RequestType type, Action action, Map postParams) {
		// Used by sendTrack; eventCode and memberId stay null, so neither appears in the payload.
		TrackRequest request = createSocketRequest(type, action, null, null, postParams);
		return request;
	}
}
