/*
 * Converts between preference-file XML and a flat map. readMapXml walks pull-parser events,
 * turning each typed tag into a boxed value keyed by its name attribute and gathering the string
 * children of a set; writeMapXml emits one tag per entry in the same shape.
 */
package com.norratro.utils.android.internal;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The map XML format that SharedPreferences files use: a <map> of <string>, <int>, <long>,
 * <float>, <boolean> and <set> entries, each with a name attribute.
 */
public class XmlMapUtils {

	public static Map readMapXml(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Non-null only between <set> and </set>; string tags inside it go into the set instead of
		// the map.
		Set<String> set = null;
		String setName = null;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			// Checked before the START_TAG filter because </set> is an END_TAG; the set is stored
			// under the name taken from its opening tag.
			if (type == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
				map.put(setName, set);
				set = null;
			}
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			String name = parser.getAttributeValue(null, "name");
			String value = parser.getAttributeValue(null, "value");
			if (tag.equals("string")) {
				// nextText consumes the text and its closing tag, so the loop next sees the
				// following element.
				String text = parser.nextText();
				if (set != null) set.add(text); else map.put(name, text);
			} else if (tag.equals("int")) {
				// Integer.valueOf and Long.valueOf throw NumberFormatException out of the method
				// on a missing or malformed value attribute.
				map.put(name, Integer.valueOf(value));
			} else if (tag.equals("long")) {
				map.put(name, Long.valueOf(value));
			} else if (tag.equals("float")) {
				map.put(name, Float.valueOf(value));
			} else if (tag.equals("boolean")) {
				// Boolean.valueOf never throws: anything other than "true" in any letter case
				// reads as false.
				map.put(name, Boolean.valueOf(value));
			} else if (tag.equals("set")) {
				set = new HashSet<String>();
				setName = name;
			}
		}
		return map;
	}

	public static void writeMapXml(Map map, OutputStream out) throws XmlPullParserException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "map");
		for (Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String name = (String) entry.getKey();
			Object value = entry.getValue();
			if (value instanceof String) {
				serializer.startTag(null, "string").attribute(null, "name", name).text((String) value).endTag(null, "string");
			} else if (value instanceof Set) {
				serializer.startTag(null, "set").attribute(null, "name", name);
				for (Object item : (Set) value) {
					// Set items carry no name attribute; String.valueOf writes a null item as
					// "null".
					serializer.startTag(null, "string").text(String.valueOf(item)).endTag(null, "string");
				}
				serializer.endTag(null, "set");
			} else if (value != null) {
				// Anything not Integer, Long or Float gets the boolean tag with its toString as
				// value; null values write no tag at all.
				String tag = value instanceof Integer ? "int" : value instanceof Long ? "long"
						: value instanceof Float ? "float" : "boolean";
				serializer.startTag(null, tag).attribute(null, "name", name).attribute(null, "value", value.toString()).endTag(null, tag);
			}
		}
		serializer.endTag(null, "map");
		serializer.endDocument();
	}
}
