/*
 * Sends real GET and POST requests through HttpConnection to StandInServer and checks what was
 * sent: the hashed device ids and default query, the service id, the user agent, the form after
 * the default query, and the kept login cookie. It also checks that an HTTP error gives its status
 * with no body. open builds a connection with tag -1 and the test context and expects
 * openConnection2 to return 0; execute then sends the request. body reads the response chunk by
 * chunk until getReadSize is 0. tearDown resets the server's settings, so the forced 500 does not
 * carry over into later tests.
 */
package com.norratro.utils.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.norratro.config.ServiceRegistry;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private String server;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		CookieStore.init(context);
		server = ServiceRegistry.getInstance().getServerAddress();
	}

	@After
	public void tearDown() {
		StandInServer.reset();
	}

	/**
	 * These tests pass method 0 for GET and 2 for POST, as the recorded request methods show.
	 */
	private HttpConnection open(String url, int method) {
		HttpConnection http = new HttpConnection(0);
		http.setTag(-1);
		http.setContext(context);
		assertEquals(0, http.openConnection2(url, 0, method, 0));
		return http;
	}

	/**
	 * getBody gives the current chunk and readNextBody loads the next one; a response whose read
	 * size is already 0 yields "".
	 */
	private static String body(HttpConnection http) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while (http.getReadSize() > 0) {
			out.write(http.getBody());
			http.readNextBody();
		}
		return out.toString("UTF-8");
	}

	@Test
	public void getSendsDeviceHashesDefaultQueryAndUserAgent() throws Exception {
		HttpConnection http = open("http://jacket.platform-two.example/jacket/1.0.0/rest/versionInfo/16/1/7", 0);
		http.execute();

		assertEquals(200, http.getResponseCode());
		assertTrue(body(http).contains("\"appVersion\""));
		// The last recorded request is the one this execute sent, because setUp reset the server
		// before it.
		StandInServer.Request req = StandInServer.requests().get(StandInServer.requests().size() - 1);
		assertEquals("GET", req.method);
		// The query starts with the he= hash and then the hs= hash, before anything else.
		assertTrue(req.query, req.query.startsWith(ServiceParams.getHashImei() + "&" + ServiceParams.getHashImsi() + "&"));
		assertTrue(req.query, req.query.contains("serviceId=" + ServiceRegistry.getInstance().getServiceId()));
		assertEquals(ServiceParams.getUserAgent(), header(req, "user-agent"));
	}

	@Test
	public void postSendsTheFormAfterTheDefaultQueryAndKeepsServerCookies() throws Exception {
		HttpConnection http = open(server + "api/user/register/1/16/", 2);
		http.setPostKey("email");
		http.setPostValue("a@b.example");
		http.execute();

		assertEquals(200, http.getResponseCode());
		StandInServer.Request req = StandInServer.requests().get(StandInServer.requests().size() - 1);
		assertEquals("POST", req.method);
		// The form follows the default query and is URL-encoded, so "@" becomes %40.
		assertTrue(req.body, req.body.startsWith(ServiceParams.getDefaultQuery() + "&email=a%40b.example"));

		// the Set-Cookie of the login is kept and comes back after the WebView store is emptied
		CookieManager.getInstance().removeAllCookie();
		CookieStore.init(context);
		assertTrue(CookieStore.readCookie(server, server).startsWith("lsik="));
	}

	@Test
	public void anHttpErrorGivesItsStatusAndNoBody() throws Exception {
		// Makes StandInServer answer this path with status 500.
		StandInServer.set("error.gcm.registNotification", "500");
		HttpConnection http = open(server + "api/gcm.registNotification", 2);
		http.setPostKey("status");
		http.setPostValue("0");
		http.execute();

		assertEquals(500, http.getResponseCode());
		assertEquals(0, http.getReadSize());
	}

	private static String header(StandInServer.Request req, String name) {
		for (java.util.Map.Entry<String, String> e : req.headers.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}
}
