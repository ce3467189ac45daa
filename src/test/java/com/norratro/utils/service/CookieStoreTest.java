/*
 * Checks that CookieStore keeps cookies passed to saveCookie and puts them back for the server
 * address once the WebView cookie store is emptied and init runs again. A later cookie with the
 * same name replaces the earlier one. TicketHelper.isLoggedIn reads false before any cookie is
 * saved and true after the restore.
 */
package com.norratro.utils.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.norratro.config.ServiceRegistry;
import com.norratro.ticket.support.TicketHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieStoreTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private String server;

	@Before
	public void setUp() {
		server = ServiceRegistry.getInstance().getServerAddress();
		assertTrue(server.startsWith("https://"));
		CookieStore.init(context);
		// Every test starts from an empty WebView cookie store, so isLoggedIn begins false.
		CookieManager.getInstance().removeAllCookie();
	}

	@Test
	public void savedCookiesAreRestoredOntoTheServerAddressLatestValueWinning() {
		assertFalse(TicketHelper.isLoggedIn(context, server));

		CookieStore.saveCookie(context, "lsik=first; Path=/");
		CookieStore.saveCookie(context, "lang=ja");
		CookieStore.saveCookie(context, "lsik=second; Path=/");
		CookieManager.getInstance().removeAllCookie();

		// Running init again after emptying the store is the step under test: lsik=second and
		// lang=ja must come back from it, and lsik=first must not.
		CookieStore.init(context);
		String cookies = CookieStore.getCookie(context, server, true, true);
		assertTrue(cookies, cookies.contains("lsik=second"));
		assertTrue(cookies, cookies.contains("lang=ja"));
		assertFalse(cookies, cookies.contains("first"));
		assertTrue(TicketHelper.isLoggedIn(context, server));
	}
}
