/*
 * Device ID kinds with display values. DeviceIds matches the settings against the constant names,
 * not against these values.
 */
package jp.privavio.tracking.sp.android.util;

/**
 * 端末ID種別。
 */
public enum IdType {

	all("All"),
	imei("IMEI"),
	uuid("UUID"),
	androidId("AndroidID"),
	macAddress("MacAddress"),
	odin("ODIN");

	private String value = null;

	private IdType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
