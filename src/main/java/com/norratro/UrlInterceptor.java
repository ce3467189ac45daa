/*
 * Returning true claims a URL before GgeeWebViewClient applies its own routing.
 */
package com.norratro;

public interface UrlInterceptor {
	public boolean shouldIntercept(String url);
}
