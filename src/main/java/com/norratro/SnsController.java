/*
 * Adds nothing to MenuWebChromeClient; exposes it under this package.
 */
package com.norratro;

import com.norratro.sns.MenuWebChromeClient;

public class SnsController extends MenuWebChromeClient{
	
}
