/*
 * Opens the tracking URL in a browser at most once per install, and records this in the
 * "OpenedBrowser" preference flag. openBrowserOnce checks only that flag. openBrowserOnUpdate also
 * skips referrer mode and an excluded app version, and it opens only in force mode or when the
 * browser status is active. Both go through openBrowser, which hands URL building and the intent
 * to TrackingBase and then sets the flag, so whichever call succeeds first stops the other.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import jp.privavio.tracking.sp.android.config.Config;
import jp.privavio.tracking.sp.android.types.ParamKey;
import jp.privavio.tracking.sp.android.types.Status;
import jp.privavio.tracking.sp.android.util.Logger;
import jp.privavio.tracking.sp.android.util.Prefs;

/**
 * ブラウザ遷移処理。
 */
public class BrowserLauncher extends TrackingBase {

	/**
	 * ブラウザを開くリクエストを実行します。
	 */
	private void openBrowser(final Context context, final Callback callback) {
		SharedPreferences prefs = Prefs.getPreferences(context);

		// The flag is written only after the intent has been started. If starting it throws, the
		// flag stays false and a later call tries again.
		if (callback == null) {
			// With no callback, the request carries the stored redirect URL. With a callback, the
			// request is built without one, and the callback is told after the intent is sent.
			super.openTrackingUrl(context, Prefs.getString2(context, ParamKey.RedirectUrl));
		} else {
			super.openTrackingUrl(context, null);
			callback.onReady(context);
		}

		// 開封済にセット
		prefs.edit().putBoolean("OpenedBrowser", true).commit();
	}
	 
	/**
	 * １回のみブラウザ遷移を行います。(1回目のみブラウザ遷移、以降は遷移しない)。<p>
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param callback コールバック
	 * @return boolean true: ブラウザ遷移成功 / false 未処理
	 */
	public final boolean openBrowserOnce(final Context context, final Callback callback) {
		Logger.init(context);
		boolean result = false;

		SharedPreferences prefs = Prefs.getPreferences(context);

		// Launch mode is not checked here, so even referrer mode opens the browser on the first
		// call.
		if (!prefs.getBoolean("OpenedBrowser", false)) {

			this.openBrowser(context, callback);
			result = true;

		}

		return result;
	}


	/**
	 * バージョンアップ時かつ１回のみブラウザ遷移を行います。
	 * NOTE:<p>
	 * アプリバージョン情報の取得に失敗した場合、ブラウザは起動させません。
	 * Referrerモードの場合は遷移しません。
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param callback コールバック
	 * @param appStatus アプリ状態
	 * @return boolean true: ブラウザ遷移成功 / false 未処理
	 */
	public final boolean openBrowserOnUpdate(
			final Context context,
			final Callback callback,
			AppStatus appStatus) {
		Logger.init(context);
		boolean result = false;

		SharedPreferences prf = Prefs.getPreferences(context);

		try {

			// The flag is read before the package lookup, so once the browser has been opened the
			// method returns false without asking PackageManager.
			if (!prf.getBoolean("OpenedBrowser", false) && !isLaunchMode(context, LaunchMode.referrer)) {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

				boolean isTarget = false;

				// Example: an excluded version "2.0" with an installed versionName "2.0" returns
				// false. An excluded "1.0" against "2.0", or a null or empty exclusion, lets the
				// check go on.
				if (appStatus.getNotOpenBrowserVersion() != null && appStatus.getNotOpenBrowserVersion().length() > 0) {
					if (!appStatus.getNotOpenBrowserVersion().equals(info.versionName)) {
						isTarget = true;
					}
				} else {
					isTarget = true;
				}

				if (!isTarget) return false;

				// activityAndForce opens the browser even when the server reports the browser
				// status as inactive.
				if (isLaunchMode(context, LaunchMode.activityAndForce)
						|| Status.active.equals(appStatus.getBrowserStatus())) {

					this.openBrowser(context, callback);

					result = true;

				}

			}

		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup is logged and reported as false, and the flag is left unset.
			Logger.error(Config.name.getValue(), "メタデータにアプリバージョン情報が存在しません。", e);
		}

		return result;
	}

}
