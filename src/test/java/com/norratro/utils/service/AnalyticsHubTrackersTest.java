/*
 * Feeds AnalyticsHub page views, an event, a launch and a coin purchase. It checks that the page
 * views and the event show up as hits under the "GAV3" log tag, and that the launch and the
 * purchase reach /app/track and /app/event on StandInServer. setContext2, setRootTag2 and lock2
 * are called before any tracking, and unlock2 is called with the same "test" tag at the end.
 */
package com.norratro.utils.service;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** AnalyticsHub fans page views, events and purchases out to the trackers it loads (GA, MARS). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHubTrackersTest {
	private Application app;

	@Before
	public void setUp() {
		StandInServer.start();
		StandInServer.reset();
		// privavio sends nothing while the device clock reads 2010 or earlier; Robolectric's starts in 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Joins every message logged under "GAV3", one per line, so the (?s) patterns below can match
	 * across hits.
	 */
	private static String gaHits() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV3"))
			sb.append(item.msg).append('\n');
		return sb.toString();
	}

	/**
	 * Checks the recorded requests every 50 ms for up to 10 s, since the launch and purchase
	 * requests are not sent on the test thread.
	 */
	private static void awaitPath(String path) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (StandInServer.Request r : StandInServer.requests())
				if (r.path.equals(path))
					return;
			Thread.sleep(50);
		}
		fail("no request " + path);
	}

	@Test
	public void pageViewsEventsAndLaunchReachTheLoadedTrackers() throws Exception {
		AnalyticsHub.setContext2(app);
		AnalyticsHub.setRootTag2("77");
		AnalyticsHub.lock2("test");

		AnalyticsHub.trackPageView2("menu");
		AnalyticsHub.trackEvent2("share", "twitter");
		AnalyticsHub.trackPageView2("ranking");

		String hits = gaHits();
		// Screen names are built as /v2/, the root tag, "/", and the page name; with root tag 77
		// and page menu that gives /v2/77/menu.
		assertTrue(hits, hits.matches("(?s).*screenName=/v2/77/menu.*"));
		assertTrue(hits, hits.matches("(?s).*eventAction=share.*") && hits.contains("eventLabel=twitter"));
		assertTrue(hits, hits.contains("screenName=/v2/77/ranking"));
		assertTrue(hits, hits.contains("trackingId=UA-00000000-1"));

		AnalyticsHub.launchGame2();
		awaitPath("/app/track");
		AnalyticsHub.trackPurchaseCoin2("coin", 500, 5, "tx1");
		awaitPath("/app/event");

		AnalyticsHub.unlock2("test");
	}
}
