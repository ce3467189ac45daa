/*
 * Public entry points for launch and event tracking. Both return early when StateHolder reports
 * that sending is off, and both move network work onto a new thread. Launch tracking has two
 * orders. In forced-browser mode, the browser opens first on the caller's thread, and status and
 * track are sent afterwards. Otherwise the status is loaded first so that BrowserLauncher can act
 * on it, and then the track request is sent.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;

import jp.privavio.tracking.sp.android.config.Config;
import jp.privavio.tracking.sp.android.state.StateHolder;
import jp.privavio.tracking.sp.android.util.Logger;

/**
 * アクセス解析SDKのトラッカーです。
 */
public final class Tracker2 {

	/**
	 * 起動トラッキングを送信します。<br>
	 * コールバックは指定しません。
	 * 
	 * @param context Application Context
	 */
	public static void track(Context context) {
		trackLaunch(context, null);
	}

	/**
	 * イベントトラッキングを送信します。<br>
	 * ここでは会員IDを含めません。
	 * 
	 * @param context Application Context
	 * @param eventCode イベントコード
	 */
	public static void trackEvent(final Context context, final String eventCode) {
		trackEventWithMember(context, eventCode, null);
	}

	/**
	 * イベントトラッキングを送信します。
	 * 
	 * @param context Application Context
	 * @param eventCode イベントコード
	 * @param memberId 会員ID
	 */
	public static void trackEventWithMember(final Context context, final String eventCode, final String memberId) {
		Logger.init(context);

		// Checked on the caller's thread before any thread is created, so a disabled state starts
		// no thread and no request.
		if (!(StateHolder.getState(context).isSendData())) {
			return;
		}

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					TrackingClient trackingClient = new TrackingClient(context);
					trackingClient.sendEvent(eventCode, memberId);
				} catch (Exception e) {
					Logger.error(Config.name.getValue() + " Event", "event" + "のデータ送信が失敗しました", e);
				}
			}
		});
		thread.start();
	}

	/**
	 * 起動トラッキングを送信します。
	 * 
	 * @param context Application Context
	 * @param callback BrowserLauncher に渡す Callback
	 */
	public static void trackLaunch(final Context context, final Callback callback) {
		Logger.init(context);

		if (!(StateHolder.getState(context).isSendData())) {
			return;
		}

		boolean forceBrowser = BrowserLauncher.isForceBrowser(context);
		if (forceBrowser) {
			BrowserLauncher browserLauncher = new BrowserLauncher();
			// Runs before the worker starts and does not wait for the server status.
			browserLauncher.openBrowserOnce(context, callback);

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// The result is discarded, but the call still matters: load saves
						// packetStatus to preferences, and send consults it for the track request
						// that follows.
						AppStatus.load(context);
						TrackingClient trackingClient = new TrackingClient(context);
						trackingClient.sendTrack();
					} catch (Exception e) {
						Logger.error(Config.name.getValue() + " Track", "track" + "のデータ送信が失敗しました", e);
					}
				}
			});
			thread.start();
		} else {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						AppStatus appStatus = AppStatus.load(context);
						BrowserLauncher browserLauncher = new BrowserLauncher();
						// Must come after load, because the launcher decides from the status just
						// fetched.
						browserLauncher.openBrowserOnUpdate(context, callback, appStatus);

						TrackingClient trackingClient = new TrackingClient(context);
						trackingClient.sendTrack();
					} catch (Exception e) {
						Logger.error(Config.name.getValue() + " Track", "アプリ起動に失敗しました", e);
					}
				}
			});
			thread.start();
		}
	}
}
