package com.norratro.game.utils;

import android.content.Context;
import android.content.res.Resources;

import com.norratro.config.ApplicationContextHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceUtil {

	/**
	 * リソースIDを取得する。 IDの形式は @string/xxx で定義されている。 このとき @を取り除いてIDを渡す。
	 */
	public static int getStringId(Context context, String id) {
		return context.getResources().getIdentifier(id, "string", context.getPackageName());
	}

	/**
	 * リソースから、 name に応じる文字列を取得する。
	 * 
	 * @param type
	 *            リソースタイプ
	 * @param name
	 *            リソース名
	 * @return 見つかったら String をかえす。 見つからない場合は空文字("")を返す。
	 */
	public static String readResourceString(String type, String name) {
		String content = "";
		try {
			// Lookups go through ApplicationContextHolder, so it must hold an application context
			// before this is called.
			Resources res = ApplicationContextHolder.getInstance().getApplicationContext().getResources();
			int resno = ApplicationContextHolder.getInstance().getResourceId(type, name);
			// An unknown resource returns an empty string, the same as an empty file.
			if (resno == 0) {
				return content;
			}

			StringBuilder buff = new StringBuilder();
			BufferedReader in = null;
			try {
				try {
					InputStream is = res.openRawResource(resno);
					in = new BufferedReader(new InputStreamReader(is));
					String line;
					while ((line = in.readLine()) != null) {
						// Line breaks are dropped; lines are joined without separators.
						buff.append(line);
					}
				} finally {
					if (in != null) {
						in.close();
					}
				}
			} catch (IOException ignore) {
				// 読み込めた分を返す
			}
			content = buff.toString();
		} catch (Exception e) {
			GameLog.logError("getResourceString error", e);
			content = "";
		}

		return content;
	}
	
	/**
	 * リソースIDを取得する。 IDの形式は @raw/xxx で定義されている。 このとき @を取り除いてIDを渡す。
	 */
	public static int getRawId(Context context, String id) {
		return context.getResources().getIdentifier(id, "raw", context.getPackageName());
	}

	/**
	 * リソースIDを取得する。 IDの形式は @layout/xxx で定義されている。 このとき @を取り除いてIDを渡す。
	 */
	public static int getLayoutId(Context context, String id) {
		return context.getResources().getIdentifier(id, "layout", context.getPackageName());
	}

	/**
	 * リソースIDを取得する。 IDの形式は @drawable/xxx で定義されている。 このとき @を取り除いてIDを渡す。
	 */
	public static int getDrawableId(Context context, String id) {
		return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
	}

	/**
	 * リソースIDを取得する。 IDの形式は @id/xxx で定義されている。 このとき @を取り除いてIDを渡す。
	 */
	public static int getViewId(Context context, String id) {
		return context.getResources().getIdentifier(id, "id", context.getPackageName());
	}

	/**
	 * リソースIDを取得する。 IDの形式は @xml/xxx で定義されている。 このとき @を取り除いてIDを渡す。
	 */
	public static int getXmlId(Context context, String id) {
		return context.getResources().getIdentifier(id, "xml", context.getPackageName());
	}
}
