/*
 * Calls Tracker2.track with the GMO_MARS_BROWSER preference set to activityAndForce. It checks
 * that the call starts a browser on a /app/virgin? URL and that TicketHelper then reports the
 * launcher as busy.
 */
package com.norratro.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.SystemClock;

import com.norratro.ticket.support.TicketHelper;

import jp.privavio.tracking.sp.android.Tracker2;
import jp.privavio.tracking.sp.android.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The app sees privavio open its tracking page in the browser and marks the launcher busy until the user comes back. */
@RunWith(RobolectricTestRunner.class)
public class WebviewApplicationTest {

	@Test
	public void privavioBrowserLaunchMarksTheAppBusy() {
		StandInServer.start();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Application app = RuntimeEnvironment.getApplication();
		// The tracker preferences are cleared before the one key is written, so no value left from
		// earlier runs affects the call.
		Prefs.getPreferences(app).edit().clear().putString("GMO_MARS_BROWSER", "activityAndForce").commit();
		// The busy flag is static. It is cleared before the call so the assertion depends only on
		// this call, and cleared after so it does not carry into other tests.
		TicketHelper.markIdle();

		Tracker2.track(app);

		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("/app/virgin?"));
		assertTrue(TicketHelper.isBusy());
		TicketHelper.markIdle();
	}
}
