/*
 * Tests the ticket controller of a launched LoginActivity. launcher sets up the SDK with a given
 * type, builds the activity and drains every activity start made during setup. Each test then sees
 * only the intent recorded by its own launchGame, launchMarket or launchRuntime call, and checks
 * that intent's action, component, data and extras.
 */
package com.norratro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norratro.webgame.TrialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Launching this game, another game's runtime, the market, or a web game trial from the ticket screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class TicketControllerTest {

	private static GgeeActivity launcher(int sdkType) {
		// The sdkType is passed through unchanged; these tests use 2 for the direct launches and 1
		// for the trial fallback.
		GgeeActivityTest.setUpSdk(sdkType);
		GgeeActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empties Robolectric's queue of started activities; without this, the first
		// getNextStartedActivity in a test would return an activity started during setup.
		while (shadowOf(activity).getNextStartedActivity() != null) { }
		return activity;
	}

	@Test
	public void ownGameStartsTheGameActivity() {
		GgeeActivity activity = launcher(2);
		activity.ticketController.launchGame("100001", null);
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, game.getAction());
		assertEquals(GgeeActivityTest.GAME, game.getComponent().getClassName());
		// Starting its own game also finishes the launcher activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherGameStartsItsRuntimeWithTheArguments() {
		GgeeActivity activity = launcher(2);
		activity.ticketController.launchGame("200002", new String[] { "stage=3" });
		Intent runtime = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, runtime.getAction());
		// The data is the launch link for the game id, with a trailing slash. The arguments array
		// arrives as an extra unchanged.
		assertEquals("ggee-ticket-gg://launch/200002/", runtime.getDataString());
		assertEquals("direct", runtime.getStringExtra("playtype"));
		assertArrayEquals(new String[] { "stage=3" }, runtime.getStringArrayExtra("arguments"));
	}

	@Test
	public void marketOpensThisAppsPage() {
		GgeeActivity activity = launcher(2);
		activity.ticketController.launchMarket("100001", null);
		assertEquals("market://details?id=com.norratro.app", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void inAppPlayWithoutRuntimeOpensTheWebGameTrial() {
		GgeeActivity activity = launcher(1);
		// With activity checking on, Robolectric throws ActivityNotFoundException for an intent
		// that no installed activity resolves. That is how a missing runtime appears here, and the
		// expected outcome is then the trial activity with the game id as appid.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.ticketController.launchRuntime("200002", new String[] { "playtype=inapp" });
		Intent trial = shadowOf(activity).getNextStartedActivity();
		assertEquals(TrialActivity.class.getName(), trial.getComponent().getClassName());
		assertEquals("200002", trial.getStringExtra("appid"));
	}
}
