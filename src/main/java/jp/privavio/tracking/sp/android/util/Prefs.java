/*
 * Reads settings from one private SharedPreferences file, falling back to the app's manifest
 * meta-data when a key is absent there. A value saved in preferences therefore overrides the
 * manifest at runtime. getMetaData logs failed package lookups and leaves the fallback to its
 * callers.
 */
package jp.privavio.tracking.sp.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.privavio.tracking.sp.android.config.Config;
import jp.privavio.tracking.sp.android.types.ParamKey;

/**
 * SharedPreference操作。
 */
public final class Prefs {

	/**
	 * SharedPreferenceを取得します。
	 */
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Config.preference.getValue(), Context.MODE_PRIVATE);
	}

	/**
	 * 文字列を取得します。
	 */
	public static String getString2(final Context context, ParamKey key) {
		String buf = null;
		SharedPreferences prefs = getPreferences(context);

		// Whether the key exists decides the source. A key missing from both sources, or a failed
		// package lookup, returns null.
		if (prefs.contains(key.getKey())) {
			buf = prefs.getString(key.getKey(), null);
		} else {
			try {
				buf = getMetaData(context).getString(key.getKey());
			} catch (PackageManager.NameNotFoundException e) {
			}
		}

		return buf;
	}


	/**
	 * BOOL値を取得します。<p>
	 * 
	 * @param context アプリケーションコンテキスト
	 * @param key 設定キー
	 * @param def デフォルト値
	 * @return true: ON / false: OFF
	 */
	public static boolean getBoolean2(final Context context, ParamKey key, boolean def) {
		boolean flag = def;
		SharedPreferences prefs = getPreferences(context);

		// MetaData上のキーとSharedPreferenceが同名の場合は、SharedPreferenceを優先的に読み込む

		if (prefs.contains(key.getKey())) {
			flag = prefs.getBoolean(key.getKey(), def);
		} else {
			try {
				// Meta-data without the key, or a failed lookup, leaves def as the result.
				flag = getMetaData(context).getBoolean(key.getKey(), def);
			} catch (PackageManager.NameNotFoundException e) {

			}
		}

		return flag;
	}

	private static Bundle getMetaData(final Context context) throws PackageManager.NameNotFoundException {
		try {

			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
					.metaData;
			// A manifest with no meta-data yields an empty Bundle, so callers get their defaults
			// instead of a NullPointerException.
			return metaData != null ? metaData : new Bundle();

		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("ApplicationInfo", "取得に失敗しました", e);

			// The exception is rethrown after logging, so getString2 and getBoolean2 choose the
			// fallback.
			throw e;
		}
	}

}
