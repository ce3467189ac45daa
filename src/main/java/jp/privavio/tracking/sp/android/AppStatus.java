/*
 * Fetches the app's status from the server through TrackingClient.sendStatus and parses three XML
 * values into a serializable holder. It also records the resulting packet status in shared
 * preferences. load creates the object, fills it from the response, then calls checkAppVersion.
 * checkAppVersion saves packetStatus and resets it to active whenever the installed version code
 * differs from the one last stored. The saved "packetStatus" string is what TrackingClient.send
 * reads to decide whether a request may go out.
 */
package jp.privavio.tracking.sp.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;

import jp.privavio.tracking.sp.android.config.Config;
import jp.privavio.tracking.sp.android.types.Phase;
import jp.privavio.tracking.sp.android.types.Status;
import jp.privavio.tracking.sp.android.util.Logger;
import jp.privavio.tracking.sp.android.util.Prefs;
import jp.privavio.tracking.sp.android.util.XmlUtil;

public class AppStatus implements Serializable {

	private Status browserStatus = null;
	private String notOpenBrowserVersion = null;
	private Phase packetStatus = null;

	/**
	 * Performs blocking network I/O on the calling thread, so Tracker2 calls it from worker
	 * threads. The catch block handles any exception from the lookup, for instance valueOf
	 * receiving a name that is not in the enum. It then falls back to inactive browser status and
	 * active packet status, leaving notOpenBrowserVersion null.
	 */
	public static final AppStatus load(Context context) {
		TrackingClient trackingClient = new TrackingClient(context);

		AppStatus appStatus = new AppStatus();

		String xml = trackingClient.sendStatus();

		Status browserStatus;
		String notOpenBrowserVersion;
		Phase packetStatus;

		try {
			browserStatus = Status.valueOf(XmlUtil.getXmlValue(xml, "browserStatus"));
			notOpenBrowserVersion = XmlUtil.getXmlValue(xml, "notOpenBrowserVersion");
			packetStatus = Phase.valueOf(XmlUtil.getXmlValue(xml, "packetStatus"));

			appStatus.setBrowserStatus(browserStatus);
			appStatus.setNotOpenBrowserVersion(notOpenBrowserVersion);
			appStatus.setPacketStatus(packetStatus);
			// checkAppVersion is reached on both the success and the fallback path, so the
			// preference is written before load returns.
			appStatus.checkAppVersion(context);

		} catch (Exception e) {
			Logger.warn(Config.name.getValue(), "アプリケーションの通信設定取得に失敗しました。");
			browserStatus = Status.inactive;
			// The fallback keeps sending enabled, because an active packet status passes the stop
			// check in TrackingClient.send.
			packetStatus = Phase.active;

			appStatus.setBrowserStatus(browserStatus);
			appStatus.setPacketStatus(packetStatus);
			appStatus.checkAppVersion(context);
		}

		return appStatus;
	}

	/**
	 * 現在の送信状態を保存する。<br />
	 * アプリのバージョンコードが変わっていれば送信状態を active に戻す。
	 *
	 * @param context
	 *            Application Context
	 */
	private void checkAppVersion(Context context) {
		SharedPreferences prefs = Prefs.getPreferences(context);
		// The current status is written first; the version check below may overwrite it.
		prefs.edit().putString("packetStatus", getPacketStatus().name()).commit();

		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			int versionCode = packageInfo.versionCode;

			// The default of 0 makes a first run count as a version change unless versionCode is
			// itself 0. For example, stored 0 against versionCode 12 saves 12 and forces the
			// preference back to active.
			int old = prefs.getInt("appVersion", 0);
			if (versionCode != old) {
				prefs.edit().putInt("appVersion", versionCode).commit();
				// Only the stored preference is reset; this object's packetStatus field keeps the
				// value read from the server.
				prefs.edit().putString("packetStatus", Phase.active.name()).commit();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(Config.name.getValue(), "メタデータにアプリバージョン情報が存在しません。", e);
		}
	}

	/**
	 * @return the browserStatus
	 */
	public final Status getBrowserStatus() {
		return browserStatus;
	}

	/**
	 * @param notOpenBrowserVersion
	 *            the notOpenBrowserVersion to set
	 */
	public final void setNotOpenBrowserVersion(String notOpenBrowserVersion) {
		this.notOpenBrowserVersion = notOpenBrowserVersion;
	}

	/**
	 * @param browserStatus
	 *            the browserStatus to set
	 */
	public final void setBrowserStatus(Status browserStatus) {
		this.browserStatus = browserStatus;
	}

	/**
	 * @param packetStatus
	 *            the packetStatus to set
	 */
	public final void setPacketStatus(Phase packetStatus) {
		this.packetStatus = packetStatus;
	}

	/**
	 * @return the notOpenBrowserVersion
	 */
	public final String getNotOpenBrowserVersion() {
		return notOpenBrowserVersion;
	}

	/**
	 * @return the packetStatus
	 */
	public final Phase getPacketStatus() {
		return packetStatus;
	}
}
