package com.norratro.billing;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A parser to analyze the response of an API call.
 */
public class XmlResponseParser {
	/** The URL passed to the constructor. */
	protected final String url;

	/**
	 * Constructs a new parser.
	 *
	 * @param url The URL to set in a field.
	 */
	public XmlResponseParser(String url) {
		// The URL is stored as given, with no check for null or empty, so subclasses must handle
		// both.
		this.url = url;
	}

	/** 
	 * Analyzes a response. This base implementation does nothing.
	 *
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public void parse() throws IOException, XmlPullParserException {
	}
}
