/*
 * Returns the text of the first element with the given name in an XML string. It returns null when
 * the XML is null, the element is absent or parsing fails.
 */
package jp.privavio.tracking.sp.android.util;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import jp.privavio.tracking.sp.android.config.Config;

/**
 * XML UTILITY。
 */
public final class XmlUtil {

	/**
	 * XMLより要素を取得します。
	 * 
	 * @param xml XML文字列
	 * @param name 取得する要素名
	 * @return 設定値
	 */
	public static String getXmlValue(String xml, String name) {
		String buf = null;

		if (xml != null) {

			try {
				XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(new StringReader(xml));

				for (int type = parser.getEventType();
						type != XmlPullParser.END_DOCUMENT;
						type = parser.next()) {

					if (type == XmlPullParser.START_TAG) {

						// The first match wins, and names compare exactly, case included. For
						// example, "<r><s>ok</s></r>" with the name "s" gives "ok".
						if (parser.getName().equals(name)) {

							return parser.nextText();

						}
					}

				}

			} catch (Exception e) {
				// nextText throws when the matched element has child elements. That exception also
				// lands here, so the result is null.
				Logger.error(Config.name.getValue(), "XMLが不正です。", e);
			}

		}

		return buf;
	}

}
