/*
 * Maps true to "on" and false to "off".
 */
package jp.privavio.tracking.sp.android.util;

/**
 * OnOff。
 */
public final class OnOff {

	public static String toOnOff(boolean on) {
		return on ? "on" : "off";
	}

}
