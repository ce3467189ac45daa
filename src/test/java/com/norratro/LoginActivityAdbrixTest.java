/*
 * Checks that LoginActivity reports its tracking session to the server that StandInServer plays.
 * The test drives the activity through setup, pause and resume on Robolectric's main looper.
 * awaitTracked decodes every POST /v1/tracking the server has received into group/activity lines
 * and polls until the expected line appears. The second half relies on the request log being
 * cleared between the two phases.
 */
package com.norratro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.igaworks.adbrixtracersdk.interfaces.ADBrixManagerTest;

import java.net.URLDecoder;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** LoginActivity's adbrix session: start and first-time experience on resume, end on pause, flushed to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityAdbrixTest {

	@Before
	public void setUp() throws Exception {
		ADBrixManagerTest.freshProcess();
		StandInServer.start();
		StandInServer.reset();
		// privavio sends nothing while the device clock reads 2010 or earlier; Robolectric's starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Activities of every POST /v1/tracking so far, as "group/activity" lines, once one of them is the expected. */
	private static String awaitTracked(String expected) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Polls up to 200 times, 50 ms apart, so it waits at most about 10 s of real time. The
		// builder is rebuilt from the whole request log on each pass, so no line is counted twice
		// across passes.
		for (int i = 0; i < 200 && sb.indexOf(expected) < 0; i++) {
			Thread.sleep(50);
			sb.setLength(0);
			for (StandInServer.Request r : StandInServer.requests()) {
				if (!r.path.equals("/v1/tracking"))
					continue;
				String j = null, k = null;
				for (String kv : r.body.split("&")) {
					// Takes the value after the first '=' and URL-decodes it; the two lines below
					// keep the j and k fields.
					String v = URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8");
					if (kv.startsWith("j=")) j = v;
					if (kv.startsWith("k=")) k = v;
				}
				// Every tracking request in the log must carry this app key, not just the one that
				// matches.
				assertEquals("tracking-app-key", k);
				// For a decoded body {"activity_info":[{"group":"session","activity":"start"}]}
				// this appends the line session/start followed by a newline.
				JSONArray a = new JSONObject(new String(Base64.decode(j, Base64.DEFAULT), "UTF-8")).getJSONArray("activity_info");
				for (int n = 0; n < a.length(); n++)
					sb.append(a.getJSONObject(n).getString("group")).append('/').append(a.getJSONObject(n).getString("activity")).append('\n');
			}
		}
		// When the 10 s run out, the assertion fails with every line gathered so far as its
		// message.
		assertTrue(sb.toString(), sb.indexOf(expected) >= 0);
		return sb.toString();
	}

	@Test
	public void sessionStartFirstTimeExperienceAndEndReachTheTracker() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		// The trailing newline makes the match cover the whole activity name, so a longer name
		// that only begins with AppLaunched does not count.
		String first = awaitTracked("fte/AppLaunched\n");
		assertTrue(first, first.contains("session/start\n"));

		// Clearing the log here means the checks below see only what pause and resume send.
		StandInServer.clearRequests();
		login.pause();
		login.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		awaitTracked("session/end\n");
		// This second wait returns at once if the line already arrived together with the session
		// end.
		String next = awaitTracked("fte/AppLaunched\n");
		assertTrue("a resume within a minute continues the session", !next.contains("session/start"));
	}
}
