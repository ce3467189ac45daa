/*
 * Stores and reads string values in the private SharedPreferences file game_data, swallowing every
 * failure.
 */
package com.norratro.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	/**
	 * 任意の key に対する任意のデータを引数としてもらい、引数の context内のPreferenceのデータとして追加する。</br>
	 * 追加されるShared Preferenceの保存場所は以下で固定する。
	 * <ul>
	 * <li> Preferenceのファイル名 -> game_data</li>
	 * <li> mode -> MODE_PRIVATE
	 * </ul>
	 */
	public static int putPreference(Context context, String key, String value) {
		return putPreferenceIn(context, key, value, "game_data");
	}

	/**
	 * Always returns 0, even if getting the preferences or saving fails, so the result says
	 * nothing about success.
	 */
	private static int putPreferenceIn(Context context, String key, String value, String files_name) {
		try {
			SharedPreferences pref = context.getSharedPreferences(files_name, Context.MODE_PRIVATE);
			if (null != pref) {
				SharedPreferences.Editor editor = pref.edit();
				if (null != editor) {
					editor.putString(key, value);
					editor.commit();
				}
			}
		} catch (Exception e) {
			// 何もしない
		}

		return 0;
	}

	/**
	 * 第１引数 context の内容のPreferenceに対して第2引数の key を元にデータを取得</br>
	 * データの取得場所はputPreferenceと同様毎回同じにし、特に取得するための引数で保存場所を指定しない。
	 */
	public static String getPreference(Context context, String key) {
		return getPreferenceFrom(context, key, "game_data");
	}

	private static String getPreferenceFrom(Context context, String key, String files_name) {
		try {
			SharedPreferences pref = context.getSharedPreferences(files_name, Context.MODE_PRIVATE);

			if (null != pref) {
				// A missing key, a stored empty string and any exception, including a non-string
				// value under the key, all give the same empty result.
				String value = pref.getString(key, "");
				if (!value.equals("")) {
					return value;
				}
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

}
