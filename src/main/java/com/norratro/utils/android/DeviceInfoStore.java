/*
 * Saves and reads device-info strings through PrefReader, prefixing every key with a fixed prefix
 * and passing the same fourth argument on both paths so reads find what was written.
 */
package com.norratro.utils.android;

import android.content.Context;

public class DeviceInfoStore {

	private static String keyPrefix = "ggee_device_info_";

	public static void putValue(Context context, String key, String value) {
		PrefReader.write(context, keyPrefix + key, value, "DEVICE_INFO_PREF_KEY_PLACEHOLDER");
	}

	public static String getValue(Context context, String key) {
		return PrefReader.read(context, keyPrefix + key, "DEVICE_INFO_PREF_KEY_PLACEHOLDER");
	}
}
