/*
 * Sends playMovie commands through the game web view's vividruntime interface, then calls the
 * ShadowVideoView listeners by hand to move through the queue. Each command is acknowledged by a
 * load that contains its callback id cb1. The music player caught by the create listener is paused
 * while a movie is prepared. It starts again once the queue is empty and the video layout is
 * hidden.
 */
package com.norratro.game.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.norratro.WebLoads;
import com.norratro.app.R;
import com.norratro.game.MediaGameActivity;
import com.norratro.game.MediaGameActivityTest;
import com.norratro.sns.JacketView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import standin.StandInServer;

/** Movies a game page asks for with the playMovie command: queued, shown one by one, each completed once. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLoads.class)
public class MovieControllerTest {
	private WebView web;
	private ShadowMediaPlayer bgm;

	@Before
	public void setUp() {
		StandInServer.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// Each new player overwrites bgm, so it holds the most recently created one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> bgm = shadow);
		BgmManager.getInstance().destroy();
	}

	/** What the page's vividruntime._command sends; waits for the command task to hand it on. */
	private void playMovie(String movieJson) throws Exception {
		JSONObject cmd = new JSONObject().put("cmd", "playMovie").put("json", movieJson);
		// The message is a JSON array of the frame and callback ids, the command as a string, and
		// a trailing "s".
		String message = new JSONArray().put("0,cb1").put(cmd.toString()).put("s").toString();
		((JacketView.JI) shadowOf(web).getJavascriptInterface("vividruntime"))._command(message);
		// Polls up to 100 times at 20 ms, idling the main looper, until a load mentions cb1. The
		// log is then cleared so the next call waits for its own reply.
		for (int i = 0; i < 100 && WebLoads.matching("cb1").isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(WebLoads.matching("cb1").contains("result"));
		WebLoads.LOADS.clear();
	}

	@Test
	public void queuedMoviesPlayInTurnAndEachCompletesOnce() throws Exception {
		MediaGameActivity game = MediaGameActivityTest.launch(MediaGameActivityTest.launchIntent(MediaGameActivity.class, "playtype=direct"));
		web = (WebView) ((android.view.ViewGroup) game.findViewById(R.id.ggee_game_game_web_view_layout)).getChildAt(0);
		View layout = game.findViewById(R.id.videoLayout);
		WebMovieView movie = game.findViewById(R.id.videoViewOp);
		ShadowVideoView video = shadowOf(movie);
		String first = "{\"src\":\"http://a-ap.platform-two.example/movie/op.mp4\",\"layout\":\"center\"}";

		playMovie(first);
		playMovie("{\"src\":\"ed.mp4\"}");
		// The queue holds the first movie, then ed.mp4, then the first movie again; only its head
		// is in the video view.
		playMovie(first);
		assertEquals("http://a-ap.platform-two.example/movie/op.mp4", video.getVideoURIString());
		assertEquals(View.VISIBLE, layout.getVisibility());
		// bgm is copied now, because creating the MediaPlayer on the next line reassigns it.
		ShadowMediaPlayer music = bgm;
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(video.getVideoURIString());
		player.prepare();
		// Handing onPrepared a prepared player is what makes the controller pause the music.
		video.getOnPreparedListener().onPrepared(player);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaPlayer.State.PAUSED, music.getState());

		video.getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		// After the first completion, ed.mp4, whose src is relative, is loaded as a resource URI
		// of the app package.
		assertTrue(video.getVideoURIString().startsWith("android.resource://com.norratro.app/"));
		assertEquals(View.VISIBLE, layout.getVisibility());

		// a failed movie is reported as completed by onError alone
		assertTrue(video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Once ed.mp4 fails, nothing else is shown: the layout hides and the music restarts, so
		// the repeated first movie does not play again.
		assertEquals(View.GONE, layout.getVisibility());
		assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());

		// a movie without a source is skipped instead of holding the queue
		playMovie("{\"cancelable\":false}");
		playMovie(first);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals("http://a-ap.platform-two.example/movie/op.mp4", video.getVideoURIString());
	}
}
