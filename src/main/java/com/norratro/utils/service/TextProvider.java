/*
 * Base text supplier; getText ignores its arguments and returns an empty string.
 */
package com.norratro.utils.service;

import android.content.Context;
import android.os.Handler;

public class TextProvider {

	/**
	 * デフォルトは空文字
	 * 
	 * 必要なら{@link TextProvider}のサブクラスにて文字列を返す
	 * @return 文字列(null非許可)
	 */
	public String getText(Handler handler, Context activity, String className) {
		return "";
	}
}
