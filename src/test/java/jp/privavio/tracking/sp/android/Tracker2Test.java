/*
 * Exercises Tracker2's launch and event tracking and PrivaVioInstallReceiver against
 * StandInServer. It checks the order of requests, the auth header and the hex xa parameter, and
 * how values in the tracker's preferences change what is sent. setUp resets the server, sets the
 * device clock to the present and clears those preferences. Requests are not sent on the test
 * thread, so await polls the recorded list. Tests that expect no track wait for the status request
 * that does go out, then sleep 300 ms before checking.
 */
package jp.privavio.tracking.sp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.util.List;

import jp.privavio.tracking.sp.android.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** privavio (MARS) launch and event tracking, and its install-referrer receiver, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Tracker2Test {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// privavio sends nothing while the device clock reads 2010 or earlier; Robolectric's starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		app = RuntimeEnvironment.getApplication();
		prefs = Prefs.getPreferences(app);
		// Clearing removes appVersion, consent, economy, browser and referrer values that an
		// earlier test may have stored.
		prefs.edit().clear().commit();
	}

	/** Waits for the request the tracker's own thread sends. */
	static StandInServer.Request await(String host, String path) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (StandInServer.Request r : StandInServer.requests())
				if (r.host.startsWith(host) && r.path.equals(path))
					return r;
			Thread.sleep(50);
		}
		fail("no request " + host + path + " in " + StandInServer.requests().size() + " requests");
		return null;
	}

	/**
	 * Returns the value after "xa=" in the query, or null if no such parameter is there.
	 */
	static String xa(StandInServer.Request r) {
		for (String kv : r.query.split("&"))
			if (kv.startsWith("xa="))
				return kv.substring(3);
		return null;
	}

	@Test
	public void launchLoadsStatusThenSendsEncryptedTrack() throws Exception {
		Tracker2.track(app);

		StandInServer.Request track = await("sp.log2.tracking.example", "/app/track");
		assertEquals("mars-access-code", track.headers.get("auth"));
		assertTrue(xa(track).matches("[0-9a-f]{32,}"));
		// status keeps the index of the first /app/status request and sent the index of the last
		// /app/track, so the check needs a status request somewhere before the final track.
		int status = -1, sent = -1;
		List<StandInServer.Request> all = StandInServer.requests();
		for (int i = 0; i < all.size(); i++) {
			String p = all.get(i).path;
			if (p.equals("/app/status") && status < 0) status = i;
			if (p.equals("/app/track")) sent = i;
		}
		assertTrue("status is loaded before the track", status >= 0 && status < sent);
		// the server's browserStatus is inactive, so no browser was opened
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void eventIsSentWithItsOwnEncryptedQuery() throws Exception {
		Tracker2.trackEvent(app, "123G500");

		StandInServer.Request event = await("sp.log2.tracking.example", "/app/event");
		assertEquals("GET", event.method);
		assertTrue(xa(event).matches("[0-9a-f]{32,}"));
	}

	@Test
	public void serverStopHoldsTheLaunchTrack() throws Exception {
		// Stores the installed versionCode as appVersion and has the server answer with
		// packetStatus "stop"; after the status request and a 300 ms wait, no track may have been
		// sent.
		prefs.edit().putInt("appVersion", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode).commit();
		StandInServer.set("packetStatus", "stop");

		Tracker2.track(app);
		await("sp.log2.tracking.example", "/app/status");
		Thread.sleep(300);

		for (StandInServer.Request r : StandInServer.requests())
			assertTrue(!r.path.equals("/app/track"));
	}

	@Test
	public void consentTitleWithoutConsentSendsNothing() {
		// With an alert title stored and no consent given, neither the launch nor the event sends
		// anything; the list is checked straight away.
		prefs.edit().putString("GMO_MARS_ALERT_TITLE", "Send usage data?").commit();

		Tracker2.track(app);
		Tracker2.trackEvent(app, "123G500");

		assertTrue(StandInServer.requests().isEmpty());
	}

	@Test
	public void economyModeSendsTheLaunchTrackOnce() throws Exception {
		prefs.edit().putBoolean("GMO_MARS_ECONOMY_MODE", true).commit();

		Tracker2.track(app);
		await("sp.log2.tracking.example", "/app/track");
		// The list is cleared after the first track, so the second launch is judged on its own
		// requests: it sends a status request but no track.
		StandInServer.clearRequests();
		Tracker2.track(app);
		await("sp.log2.tracking.example", "/app/status");
		Thread.sleep(300);

		for (StandInServer.Request r : StandInServer.requests())
			assertTrue(!r.path.equals("/app/track"));
	}

	@Test
	public void referrerWithMarkIsStoredAndReported() throws Exception {
		// "utm_source%3Dad%23camp1%23" is split at the encoded "#" marks: camp1, between the
		// marks, is stored as Mark, and utm_source%3Dad is stored as Referrer; the report goes to
		// the sp.log host, not to the sp.log2 host that the launch uses.
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dad%23camp1%23");

		new PrivaVioInstallReceiver().onReceive(app, referral);

		assertEquals("camp1", prefs.getString("Mark", null));
		assertEquals("utm_source%3Dad", prefs.getString("Referrer", null));
		StandInServer.Request sent = await("sp.log.tracking.example", "/app/referrer");
		assertNotNull(xa(sent));
	}

	@Test
	public void matchingReferrerInReferrerModeOpensTheRedirectInTheBrowser() {
		// In referrer mode, the stored "CAMPAIGNA" matches the received "campaignA" despite the
		// different case. The browser intent goes to /app/virgin on the tracking host rather than
		// straight to the stored redirect URL, and OpenedBrowser is set to true.
		prefs.edit().putString("GMO_MARS_BROWSER", "referrer").putString("GMO_MARS_REFERRER", "CAMPAIGNA")
				.putString("GMO_MARS_REDIRECT_URL", "https://shop.example/welcome").commit();

		new PrivaVioInstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "campaignA"));

		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("sp.log.tracking.example", browser.getData().getHost());
		assertEquals("/app/virgin", browser.getData().getPath());
		assertTrue(prefs.getBoolean("OpenedBrowser", false));
	}
}
