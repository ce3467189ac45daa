/*
 * Fixed configuration strings. getValue returns each literal, such as the preferences file name
 * opened by Prefs and the prefix that ParamKey puts before its keys.
 */
package jp.privavio.tracking.sp.android.config;

/**
 * 設定情報。
 */
public enum Config {

	name("Tracking SDK"),
	browserDomain("sp.log.tracking.example"),
	socketDomain("sp.log2.tracking.example"),
	metaData("GMO_MARS"),
	preference("PRIVAVIOSharedPreference");

	private String value = null;

	private Config(String value) {
		this.value = value;
	}

	public final String getValue() {
		return value;
	}
}
