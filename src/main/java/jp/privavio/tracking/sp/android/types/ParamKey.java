/*
 * Setting keys looked up through Prefs in preferences or manifest meta-data. Each full key is
 * Config.metaData's value followed by the constant's suffix. For example, Log looks up that prefix
 * joined to "_LOG", and blowser looks up that prefix joined to "_BROWSER".
 */
package jp.privavio.tracking.sp.android.types;

import jp.privavio.tracking.sp.android.config.Config;

/**
 * パラメータキー。
 */
public enum ParamKey {

	RedirectUrl("_REDIRECT_URL"),
	AccessCode("_ACCESS_CODE"),
	Log("_LOG"),
	referrer("_REFERRER"),
	/** ブラウザ起動モード */
	blowser("_BROWSER"),

	/** 端末ID種別 (All/IMEI/UUID/AndroidID/MacAddress/ODIN) */
	deviceId("_DEVICE_ID"),
	/** 端末IDハッシュ化フラグ */
	hash("_DEVICE_ID_HASH"),

	alertTitle("_ALERT_TITLE"),
	alertDescription("_ALERT_DESCRIPTION"),
	alertDenySelection("_ALERT_DENY_MSG"),
	alertButtonClose("_ALERT_BUTTON_CLOSE"),
	alertButtonYes("_ALERT_BUTTON_YES"),
	alertButtonNo("_ALERT_BUTTON_NO"),

	EconomyMode("_ECONOMY_MODE");

	private String key = null;

	private ParamKey(String key) {
		this.key = Config.metaData.getValue() + key;
	}

	public final String getKey() {
		return this.key;
	}

}
