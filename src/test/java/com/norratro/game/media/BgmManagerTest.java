/*
 * Records every ShadowMediaPlayer created, so current() is the newest player, and follows the
 * music through a launched MediaGameActivity. Resource loads reported to the game web view's
 * client pick the track. Pause, resume with window focus, and stop decide whether it plays. setUp
 * destroys the manager's player and unmutes it, because the BgmManager singleton keeps both
 * between tests.
 */
package com.norratro.game.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.norratro.WebLoads;
import com.norratro.app.R;
import com.norratro.game.MediaGameActivity;
import com.norratro.game.MediaGameActivityTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import standin.StandInServer;

/** Background music chosen by page URL from GameBgmSetting.json and following the game screen's lifecycle. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class BgmManagerTest {
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		StandInServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// A new track shows up as a new entry in players, so an unchanged size means no new player
		// was made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		BgmManager.getInstance().destroy();
		BgmManager.getInstance().setMuted(RuntimeEnvironment.getApplication(), false);
	}

	private ShadowMediaPlayer current() {
		return players.get(players.size() - 1);
	}

	@Test
	public void pageUrlsPickTheTrackAndTheScreenPausesResumesAndStopsIt() {
		ActivityController<MediaGameActivity> game = Robolectric.buildActivity(MediaGameActivity.class,
				MediaGameActivityTest.launchIntent(MediaGameActivity.class, "playtype=direct")).setup();
		// the default track is the last entry
		assertEquals(R.raw.bgm_main, current().getSourceResId());
		assertEquals(State.STARTED, current().getState());

		WebView web = (WebView) ((android.view.ViewGroup) game.get().findViewById(R.id.ggee_game_game_web_view_layout)).getChildAt(0);
		String page = "http://a-ap.platform-two.example/index.php?action=top&view=";
		shadowOf(web).getWebViewClient().onLoadResource(web, page + "battle");
		assertEquals(R.raw.bgm_battle, current().getSourceResId());
		assertEquals(State.STARTED, current().getState());
		// Neither the shop view nor an image path containing view=top creates a player, so neither
		// changes the track.
		int made = players.size();
		shadowOf(web).getWebViewClient().onLoadResource(web, page + "shop");
		shadowOf(web).getWebViewClient().onLoadResource(web, "http://a-ap.platform-two.example/img/view=top.png");
		assertEquals(made, players.size());

		game.pause();
		assertEquals(State.PAUSED, current().getState());
		// a track chosen while paused waits for the resume
		shadowOf(web).getWebViewClient().onLoadResource(web, page + "top");
		assertEquals(R.raw.bgm_main, current().getSourceResId());
		assertEquals(State.PREPARED, current().getState());
		// Window focus is delivered together with resume before the started state is checked.
		game.resume().windowFocusChanged(true);
		assertEquals(State.STARTED, current().getState());

		// Stopping leaves the player PAUSED rather than releasing it, and BgmManager still reports
		// playing.
		game.pause().stop();
		assertEquals(State.PAUSED, current().getState());
		assertTrue(BgmManager.getInstance().isPlaying());
	}
}
