package com.norratro.utils.android.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import com.android.internal.util.XmlUtils;

/**
 * The platform's map XML format (the one SharedPreferences files use), read and written through
 * the platform's own XmlUtils.
 */
public class XmlMapUtils {

	public static Map readMapXml(InputStream in) throws XmlPullParserException, IOException {
		return XmlUtils.readMapXml(in);
	}

	public static void writeMapXml(Map map, OutputStream out) throws XmlPullParserException, IOException {
		XmlUtils.writeMapXml(map, out);
	}
}
