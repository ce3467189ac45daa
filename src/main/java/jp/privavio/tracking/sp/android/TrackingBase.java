/*
 * Base for the launch classes. buildRequest and buildReferrerRequest put the device ID, access
 * code, redirect URL or saved mark into a parameter map and pass it to TrackingClient.
 * openTrackingUrl turns the built request into an ACTION_VIEW intent. Launch mode is read from the
 * blowser key on every check, from preferences first and then manifest meta-data, and is parsed by
 * enum name.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import jp.privavio.tracking.sp.android.types.Action;
import jp.privavio.tracking.sp.android.types.ParamKey;
import jp.privavio.tracking.sp.android.types.RequestType;
import jp.privavio.tracking.sp.android.util.Logger;
import jp.privavio.tracking.sp.android.util.Prefs;
import jp.privavio.tracking.sp.android.util.UrlCodec;

/**
 * 計測処理(基盤)。
 */
public abstract class TrackingBase {

	/**
	 * ブラウザ遷移を行います。
	 * @param context アプリケーションコンテキスト
	 * @param requestUrl ブラウザ遷移URL
	 */
	private void startBrowserIntent(Context context, String requestUrl) {
		Intent browserIntent = new Intent();
		browserIntent.setAction(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(requestUrl));

		// NEW_TASK lets startActivity work when the context is an application context rather than
		// an Activity.
		browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(browserIntent);
	}

	/**
	 * ブラウザ強制遷移モードかを判定します。
	 * @param context アプリケーションコンテキスト
	 * @return boolean true: 強制遷移モード
	 */
	public static final boolean isForceBrowser(final Context context) {
		boolean isForce = false;

		try {
			LaunchMode launchMode;
			// valueOf is case sensitive and throws on null. A missing key, or a value such as
			// "ActivityAndForce", is logged and gives false.
			launchMode = LaunchMode.valueOf(Prefs.getString2(context, ParamKey.blowser));
			isForce = launchMode.equals(LaunchMode.activityAndForce);
		} catch (Exception e1) {
			Logger.error(ParamKey.blowser.getKey(), "値が設定されていないか不正な値です", e1);
		}

		return isForce;
	}

	/**
	 * ブラウザ遷移を行います。
	 * @param context アプリケーションコンテキスト
	 * @param redirectUrl リダイレクトURL
	 */
	protected final void openTrackingUrl(Context context, String redirectUrl) {
		TrackRequest request = buildRequest(context, redirectUrl);
		startBrowserIntent(context, request.getUrl());
	}

	/**
	 * ブラウザ遷移モード判定を行います。
	 * @return boolean
	 */
	protected final boolean isLaunchMode(final Context context, LaunchMode mode) {
		boolean isMode = false;

		try {
			LaunchMode launchMode;
			// This parses the setting the same way as isForceBrowser but compares it with the
			// requested mode. An unreadable setting answers false for every mode, so a caller
			// testing for referrer treats it as not referrer.
			launchMode = LaunchMode.valueOf(Prefs.getString2(context, ParamKey.blowser));
			isMode = launchMode.equals(mode);
		} catch (Exception e1) {
			Logger.error(ParamKey.blowser.getKey(), "値が設定されていないか不正な値です", e1);
		}

		return isMode;
	}

	/**
	 * 計測リクエストを構築します。
	 */
	protected final TrackRequest buildRequest(Context context, String redirectUrl) {
		// u: 端末ID, a: アクセスコード, r: リダイレクトURL
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", TrackRequest.getUdid(context));
		params.put("a", Prefs.getString2(context, ParamKey.AccessCode));
		// r is added only for a non-null URL and is UTF-8 URL-encoded, so "a b" becomes "a+b". An
		// empty URL is encoded as "".
		if (redirectUrl != null) {
			params.put("r", UrlCodec.encode(redirectUrl));
		}

		TrackingClient client = new TrackingClient(context);
		// Browser launch requests are always of type virgin with the action start.
		return client.buildRequest(RequestType.virgin, Action.start, params);
	}

	/**
	 * ブラウザ遷移（単体）。
	 */
	protected final void openRedirect(Context context) {
		openTrackingUrl(context, Prefs.getString2(context, ParamKey.RedirectUrl));
	}


	/**
	 * Referrer取得情報を元に計測リクエストを構築します。
	 * 
	 * @param context アプリケーションコンテキスト
	 * @return リクエストオブジェクト
	 */
	protected final TrackRequest buildReferrerRequest(Context context) {
		SharedPreferences prefs = Prefs.getPreferences(context);

		// u: 端末ID, mk: 保存済みマーク
		Map<String, String> params = new HashMap<String, String>();
		params.put("u", TrackRequest.getUdid(context));
		// mk falls back to "" when no mark has been saved.
		params.put("mk", prefs.getString("Mark", ""));

		TrackingClient client = new TrackingClient(context);
		return client.buildRequest(RequestType.referrer, Action.start, params);
	}


}
