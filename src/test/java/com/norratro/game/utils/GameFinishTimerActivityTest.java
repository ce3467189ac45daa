/*
 * Checks that sending a MediaGameActivity to the background arms a countdown timer that kills the
 * process when the count runs out, and that bringing it back to the front clears that timer first.
 * The controller drives the lifecycle, and the web loads are shadowed. The timer ticks on its own
 * thread, so the test polls the activity's timer and countdown fields and ShadowProcess's kill
 * record from the test thread.
 */
package com.norratro.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.norratro.WebLoads;
import com.norratro.game.MediaGameActivity;
import com.norratro.game.MediaGameActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;

import standin.StandInServer;

/** The game process ends after 60 ten-second ticks in the background; coming back first stops the count. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class GameFinishTimerActivityTest {

	@Before
	public void setUp() {
		StandInServer.start();
		// Every data source gets an empty MediaInfo, so the shadowed MediaPlayer can prepare
		// whatever the game plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Clearing the kill record keeps a kill from an earlier test from making wasKilled true
		// here.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void backgroundCountdownKillsTheProcessUnlessTheGameReturns() throws Exception {
		ActivityController<MediaGameActivity> game = Robolectric.buildActivity(MediaGameActivity.class,
				MediaGameActivityTest.launchIntent(MediaGameActivity.class, "playtype=direct")).setup();
		// The game activity is a GameFinishTimerActivity, so its timer and countdown fields are
		// read directly.
		GameFinishTimerActivity activity = game.get();
		game.windowFocusChanged(false).pause().stop();
		assertNotNull(activity.timer);
		assertEquals(60, activity.countdown);

		// back in front before the first tick: the tick cancels the timer
		game.restart().start().resume().windowFocusChanged(true);
		// Polls for up to 300 × 50 ms = 15 s, stopping as soon as the timer field is null.
		for (int i = 0; i < 300 && activity.timer != null; i++) Thread.sleep(50);
		assertNull(activity.timer);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		game.windowFocusChanged(false).pause().stop();
		// With countdown set to 1, the next tick is the last one, so the kill comes after one tick
		// instead of 60.
		activity.countdown = 1;
		for (int i = 0; i < 300 && !ShadowProcess.wasKilled(Process.myPid()); i++) Thread.sleep(50);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Stops the timer's thread so it does not keep ticking into later tests.
		activity.timer.cancel();
	}
}
